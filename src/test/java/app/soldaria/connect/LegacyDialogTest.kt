/*
 * Each test gets a new Phone and lowers Build.VERSION.SDK_INT to 29 from the constructor, and
 * close puts the saved level back after closing the Phone. The first test clicks connect before
 * any pairing and expects ServerStartingFailed with the loading view still shown. It then pairs
 * and expects the server to start without a second click. The second test turns ADB_ENABLED off
 * and pairs before launch, so connect is disabled and the state stays Paired.
 */
package app.soldaria.connect

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import shell.ServerState

/** The connection dialog below Android 11, run with SDK_INT lowered to 29. */
@RunWith(RobolectricTestRunner::class)
class LegacyDialogTest {
    private val phone = Phone()
    /**
     * This is set before the init block runs, since Kotlin runs property initializers and init
     * blocks in declaration order, so it holds the runner's own level.
     */
    private val sdk = Build.VERSION.SDK_INT

    init {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.Q)
    }

    @After
    fun close() {
        phone.close()
        // This runs after phone.close, so teardown still sees SDK_INT 29.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
    }

    private fun visibility(id: String) = phone.view<View>(id)!!.visibility

    @Test
    fun connectStartsTheServerOnceUsbDebuggingIsOnAndTheLoopSeesAPairing() {
        phone.launch()
        // With the default check, which is always false, this is a plain 1.5 s pause that returns
        // false.
        phone.waitUntil(1.5)
        for (id in listOf("ll_step_floatingwindow", "step_allow_screen_overlays_settings", "tv_force_stop")) {
            assertEquals(id, View.GONE, visibility(id))
        }
        assertEquals(View.VISIBLE, visibility("ll_paring_info"))
        assertTrue(phone.view<View>("btn_connect")!!.isEnabled)
        phone.view<View>("btn_connect")!!.performClick()
        assertTrue(phone.waitUntil { phone.shell.serverState.value == ServerState.ServerStartingFailed })
        assertEquals(View.VISIBLE, visibility("ll_loading"))
        phone.shell.pair("37020", System.getenv("ADB_PAIRING_CODE"))
        assertTrue(phone.waitUntil { phone.shell.serverState.value == ServerState.ServerStarted })
        assertNull(phone.view<View>("btn_connect"))
        assertEquals(1, phone.view<FrameLayout>("ad_view_container")!!.childCount)
        val keyboard = phone.app.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        assertTrue(shadowOf(keyboard).isSoftInputVisible)
    }

    @Test
    fun withUsbDebuggingOffNothingStartsAndThePairingInfoStays() {
        // This overrides the 1 that Phone's constructor wrote, and runs before launch so the
        // dialog starts with debugging off.
        Settings.Global.putInt(phone.app.contentResolver, Settings.Global.ADB_ENABLED, 0)
        phone.shell.pair("37021", System.getenv("ADB_PAIRING_CODE"))
        phone.launch()
        phone.waitUntil(1.5)
        assertFalse(phone.view<View>("btn_connect")!!.isEnabled)
        phone.view<View>("btn_connect")!!.performClick()
        phone.waitUntil(1.5)
        assertEquals(ServerState.Paired, phone.shell.serverState.value)
        assertNull(phone.shell.process)
        assertEquals(View.VISIBLE, visibility("ll_paring_info"))
        assertEquals(View.GONE, visibility("ll_loading"))
    }
}
