/*
 * Checks the path from the command field to the shell: sending with Run or Enter, what happens
 * before a server runs or for empty input, a shell that exits, the size cap on the output, and
 * output that arrives while the fragment is detached.
 */
package app.soldaria.connect

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import shell.ShellManager

@RunWith(RobolectricTestRunner::class)
class CommandTest {
    private val phone = Phone()

    @After
    fun close() = phone.close()

    private fun output() = phone.text("ad_text")!!
    private fun type(command: String) = phone.view<EditText>("command")!!.setText(command)
    private fun run() = phone.view<View>("btn_run")!!.performClick()
    /**
     * Enter is sent as a down event and then an up event on the command field.
     */
    private fun enter() = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)
        .forEach { phone.view<View>("command")!!.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_ENTER)) }

    @Test
    fun runAndEnterSendCommandsToTheShellAndShowTheirOutput() {
        phone.launchConnected()
        type("echo one")
        run()
        // A sent command clears the field, and its reply follows on a line of its own.
        assertEquals("", phone.text("command"))
        assertTrue(phone.waitUntil { output().contains("\none\n") })
        type("echo two")
        enter()
        assertEquals("", phone.text("command"))
        assertTrue(phone.waitUntil { output().contains("\ntwo\n") })
    }

    @Test
    fun nothingIsSentBeforeTheServerRunsNorForAnEmptyCommand() {
        phone.launch()
        phone.waitUntil(1.0)
        type("echo early")
        run()
        enter()
        // Without a server the text stays in the field, because nothing was sent.
        assertEquals("echo early", phone.text("command"))
        phone.shell.pair("37010", System.getenv("ADB_PAIRING_CODE"))
        ShellManager.startServer(phone.shell)
        phone.waitUntil(1.0)
        type("")
        run()
        phone.waitUntil(0.5)
        val sent = phone.shell.getOutputFile().readText()
        // Neither the early command nor the echo of an empty one, "$ " alone on a line, may reach
        // the output file.
        assertFalse(sent, sent.contains("early") || sent.contains("$ \n"))
    }

    @Test
    fun aShellThatEndsIsReportedAndReset() {
        phone.launchConnected()
        val shell = phone.shell.process!!
        type("exit")
        run()
        assertTrue(phone.waitUntil { output().contains("Shell is not Alive") })
        assertFalse(shell.isAlive)
        // The ended process must be replaced, either by a different one or by null.
        assertTrue(phone.waitUntil { phone.shell.process !== shell })
    }

    @Test
    fun theOutputShowsOnlyItsLastBufferSizeBytes() {
        phone.launch()
        val size = phone.app.getString(R.string.buffer_size).toInt()
        // Example: with a cap of N, N plus four characters are written, and the output must still
        // be N long and end in tail and a newline.
        phone.shell.report("a".repeat(size) + "tail")
        assertTrue(phone.waitUntil { output().endsWith("tail\n") })
        assertEquals(size, output().length)
    }

    @Test
    fun outputWhileTheViewIsGoneWaitsForTheNewView() {
        val manager = phone.launch().supportFragmentManager
        val fragment = manager.findFragmentById(R.id.container)!!
        manager.beginTransaction().detach(fragment).commitNow()
        phone.shell.report("away")
        phone.waitUntil(0.5)
        manager.beginTransaction().attach(fragment).commitNow()
        assertTrue(phone.waitUntil { output().contains("away\n") })
        // Reattaching must not log the ad view creation failure.
        assertFalse(ShadowLog.getLogs().any { it.msg == "Failed to create adview" })
    }
}
