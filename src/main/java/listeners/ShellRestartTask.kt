/*
 * Waits for the adb shell process to end, then reports it dead and resets the client.
 */
package listeners

import app.soldaria.connect.views.FirstFragment

class ShellRestartTask(private val fragment: FirstFragment) {

    fun run() {
        val wirelessAdbClient = fragment.viewModel.adb
        // Blocks until the process exits, so call it off the main thread; a null process skips the
        // wait and resets at once.
        wirelessAdbClient.process?.waitFor()
        wirelessAdbClient.report("Shell is not Alive")
        wirelessAdbClient.reset()
    }
}
