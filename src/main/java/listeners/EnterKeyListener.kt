/*
 * Key listener that hands the command field's text to the fragment when Enter is released, but
 * only while the shell server is started.
 */
package listeners

import android.view.KeyEvent
import android.view.View
import app.soldaria.connect.views.FirstFragment
import shell.ServerState

internal class EnterKeyListener(private val fragment: FirstFragment) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.action == KeyEvent.ACTION_UP)) {
            if (fragment.viewModel.adb.serverState.value == ServerState.ServerStarted) {
                val command = fragment.binding!!.command.text.toString()
                fragment.binding!!.command.setText(null)
                fragment.sendCommand(command)
            }
            // Enter is consumed on release even when no command is sent; other keys and the Enter
            // key-down return false as unhandled.
            return true
        }
        return false
    }
}
