/*
 * Covers the connection flow on the first screen: the setup steps' icons, hints and links, pairing
 * through the overlay with the right code and a wrong one, the loading text for each server state,
 * force stop, auto-connect at launch, and start failures reported in the output file. The helpers
 * read the shell singleton's state and output, the drawable behind an icon, and the actions of
 * activities the app started. The pairing code comes from ADB_PAIRING_CODE in the environment.
 */
package app.soldaria.connect

import android.provider.Settings
import android.view.View
import android.widget.ImageView
import androidx.preference.PreferenceManager
import app.soldaria.connect.services.FloatingParingWindow
import app.soldaria.connect.views.FirstFragment
import messages.StateMessages
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import shell.ServerState
import shell.ShellManager

@RunWith(RobolectricTestRunner::class)
class ConnectionTest {
    private val phone = Phone()
    private val code = System.getenv("ADB_PAIRING_CODE")
    private val preferences = PreferenceManager.getDefaultSharedPreferences(phone.app)

    @After
    fun close() = phone.close()

    private fun fragment() = phone.activity!!.get().supportFragmentManager.findFragmentById(R.id.container) as FirstFragment
    /**
     * Drains every recorded start until none are left, so each call sees only the starts made
     * since the previous call.
     */
    private fun opened() = generateSequence { shadowOf(phone.app).nextStartedActivity?.action }.toList().reversed()
    /**
     * The resource id the icon's drawable was created from, compared against R.drawable ids.
     */
    private fun icon(id: String) = shadowOf(phone.view<ImageView>(id)!!.drawable).createdFromResId
    private fun shown(id: String) = phone.view<View>(id)!!.visibility == View.VISIBLE
    private fun state() = phone.shell.serverState.value
    private fun output() = phone.shell.getOutputFile().readText()

    @Test
    fun stepsShowCrossAndHintUntilDoneAndTheLinksOpenSettings() {
        Settings.Global.putInt(phone.app.contentResolver, Settings.Global.ADB_ENABLED, 0)
        ShadowSettings.setCanDrawOverlays(false)
        phone.launch()
        phone.waitUntil(1.5)
        val steps = listOf("floatingwindow", "usb_debugging", "wireless_debugging")
        for (step in steps) {
            // The light variants are expected, since the test runs outside night mode.
            assertEquals(R.drawable.icon_cross_light, icon("step_$step"))
            assertTrue(shown("tv_enable_$step"))
        }
        // Connect stays disabled while the overlay permission or ADB_ENABLED is missing.
        assertFalse(phone.view<View>("btn_connect")!!.isEnabled)
        for (link in steps.map { "tv_enable_$it" } + "tv_allow_screen_overlays_settings") phone.view<View>(link)!!.performClick()
        val development = Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS
        // Three of the four links lead to development settings and one leads to the overlay
        // permission screen.
        assertEquals(listOf(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, development, development, development), opened())

        ShadowSettings.setCanDrawOverlays(true)
        Settings.Global.putInt(phone.app.contentResolver, Settings.Global.ADB_ENABLED, 1)
        // Once both settings hold, the connect button is enabled on a later refresh without any
        // tap.
        assertTrue(phone.waitUntil { phone.view<View>("btn_connect")!!.isEnabled })
        assertTrue(phone.shell.pair("37001", code))
        // Pairing outside the overlay still turns the third step into a check within three
        // seconds.
        assertTrue(phone.waitUntil(3.0) { steps.all { icon("step_$it") == R.drawable.icon_checkmark_light && !shown("tv_enable_$it") } })
    }

    @Test
    fun theRightCodePairsStartsTheServerHidesTheDialogAndSavesAutoConnect() {
        phone.launch()
        phone.waitUntil(1.5)
        phone.view<View>("btn_connect")!!.performClick()
        // Connect both opens development settings and shows the pairing overlay.
        assertEquals(listOf(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS), opened())
        assertTrue(phone.waitUntil { FloatingParingWindow.isShowing })
        phone.view<android.widget.EditText>("pairing_port")!!.setText("37002")
        phone.view<android.widget.EditText>("pairing_code")!!.setText(code)
        phone.view<View>("btn_pair")!!.performClick()
        // The right code ends with the overlay gone, the server started, the connect button
        // removed, and both the pairing flag and auto_connect saved.
        assertTrue(phone.waitUntil { state() == ServerState.ServerStarted })
        assertFalse(FloatingParingWindow.isShowing)
        assertNull(phone.view<View>("btn_connect"))
        assertTrue(phone.shell.isPaired())
        assertTrue(preferences.getBoolean(phone.app.getString(R.string.auto_connect), false))
    }

    @Test
    fun aWrongCodeShowsTheFailureAndTheOverlayStays() {
        phone.launch()
        phone.waitUntil(1.5)
        phone.view<View>("btn_connect")!!.performClick()
        assertTrue(phone.waitUntil { FloatingParingWindow.isShowing })
        phone.view<android.widget.EditText>("pairing_port")!!.setText("37003")
        phone.view<android.widget.EditText>("pairing_code")!!.setText("000000")
        phone.view<View>("btn_pair")!!.performClick()
        // pair posts None on failure, so a wrong code leaves the state where it started and keeps
        // the overlay up for another try.
        assertTrue(phone.waitUntil { phone.text("pairing_status") == phone.app.getString(R.string.pairing_failed) })
        assertTrue(FloatingParingWindow.isShowing)
        assertFalse(phone.shell.isPaired())
        assertEquals(ServerState.None, state())
    }

    @Test
    fun theLoadingInfoShowsEachStateAndAFailedStartResets() {
        phone.shell.pair("37004", code)
        phone.launch()
        phone.waitUntil(1.5)
        for (state in listOf(ServerState.None, ServerState.PairingStarting, ServerState.Paired, ServerState.ServerStarting)) {
            // Set directly on the main thread, so the observer updates the text before the next
            // line reads it.
            phone.shell.serverState.value = state
            assertEquals(StateMessages.messageFor(state, phone.app), phone.text("tv_loading_info"))
        }
        phone.shell.serverState.value = ServerState.ServerStartingFailed
        // A failed start without auto-connect shows the stopping text and falls back to None; with
        // auto-connect the retrying text shows instead.
        assertEquals(phone.app.getString(R.string.loading_server_stopping), phone.text("tv_loading_info"))
        assertTrue(phone.waitUntil { state() == ServerState.None })
        fragment().autoConnect = true
        phone.shell.serverState.value = ServerState.ServerStartingFailed
        assertEquals(phone.app.getString(R.string.loading_server_failed_retrying), phone.text("tv_loading_info"))
    }

    @Test
    fun forceStopResetsTheShellAndTurnsAutoConnectOff() {
        phone.shell.pair("37005", code)
        phone.launch()
        phone.waitUntil(1.5)
        fragment().autoConnect = true
        phone.shell.serverState.value = ServerState.ServerStarting
        assertTrue(shown("ll_loading"))
        phone.view<View>("tv_force_stop")!!.performClick()
        // Force stop resets the state to None, clears autoConnect and returns to the pairing info;
        // 1.5 seconds later nothing has restarted the server.
        assertTrue(phone.waitUntil { state() == ServerState.None })
        assertFalse(fragment().autoConnect)
        assertTrue(shown("ll_paring_info"))
        phone.waitUntil(1.5)
        assertEquals(ServerState.None, state())
    }

    @Test
    fun aSavedAutoConnectWithAKeptPairingStartsTheServerWithNoTap() {
        phone.launchConnected()
        // After launchConnected the connect button must be absent, because no tap was needed.
        assertNull(phone.view<View>("btn_connect"))
    }

    @Test
    fun aStartFailsWithItsReasonInTheOutputWhenAdbIsMissingOrUnpaired() {
        // Without a paired device the start fails, and the output holds adb's no devices message.
        ShellManager.startServer(phone.shell)
        phone.waitUntil(0.2)
        assertEquals(ServerState.ServerStartingFailed, state())
        assertTrue(output(), output().contains("no devices"))

        // With nativeLibraryDir pointing at filesDir the launch fails and its message names
        // libadb.so; starting was reset and no shell was kept, so this second start runs.
        phone.app.applicationInfo.nativeLibraryDir = phone.app.filesDir.path
        ShellManager.startServer(phone.shell)
        phone.waitUntil(0.2)
        assertEquals(ServerState.ServerStartingFailed, state())
        assertTrue(output(), output().contains("libadb.so"))
    }
}
