/*
 * Calls listener and task classes directly on views of a launched or connected MainActivity.
 * Afterwards it checks the terminal input, the shell process and the output file.
 */
package app.soldaria.connect

import android.view.View
import app.soldaria.connect.views.FirstFragment
import listeners.FirstFragmentClickListener
import listeners.RetryClickListener
import listeners.ShellRestartTask
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import shell.ServerState
import widget.ConnectionPanel
import widget.TerminalView

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val phone = Phone()

    @After
    fun close() = phone.close()

    @Test
    fun clearEmptiesTheTerminalInputAndRefreshesIt() {
        val terminal = TerminalView(phone.launch())
        terminal.inputField!!.setText("ls -l")
        FirstFragmentClickListener(terminal, 2).onClick(terminal)
        assertEquals("", terminal.inputField!!.text.toString())
        assertTrue(terminal.inputField!!.hasFocus())
    }

    @Test
    fun retryResetsTheShellAndStartsTheServerAgain() {
        val activity = phone.launchConnected()
        val shell = phone.shell.process!!
        // The clicked view is a new, unrelated View; the panel comes in through the constructor.
        RetryClickListener(ConnectionPanel(activity), 1).onClick(View(activity))
        // The process is compared by identity, so only a new process object ends the wait.
        assertTrue(phone.waitUntil { phone.shell.process.let { it != null && it !== shell } })
        assertFalse(shell.isAlive)
        assertTrue(phone.waitUntil { phone.shell.serverState.value == ServerState.ServerStarted })
    }

    @Test
    fun theRestartTaskReportsAndResetsOnceTheShellEnds() {
        val activity = phone.launchConnected()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.container) as FirstFragment
        val shell = phone.shell.process!!
        // The task runs on its own thread because run blocks while the shell lives. The 300 ms
        // join checks that it is still waiting.
        val task = Thread { ShellRestartTask(fragment).run() }.apply { start() }
        task.join(300)
        assertTrue(task.isAlive)
        // Ending the process is what lets the task return within the 5 s join.
        shell.destroy()
        task.join(5000)
        assertFalse(task.isAlive)
        // One report from the task, one from the main screen's own watcher.
        assertTrue(phone.waitUntil { phone.shell.getOutputFile().readText().split("Shell is not Alive").size == 3 })
        assertNotSame(shell, phone.shell.process)
    }
}
