/*
 * Restarts the shell on a new thread, because start blocks; reset runs first so that start is not
 * skipped over an existing process.
 */
package widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import shell.ShellManager

/** A panel whose retry action (RetryClickListener kind 1) connects to the phone's adb again. */
class ConnectionPanel(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    fun retryConnection() {
        val manager = ShellManager.getInstance(context)
        Thread {
            manager.reset()
            ShellManager.startServer(manager)
        }.start()
    }
}
