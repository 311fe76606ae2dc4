/*
 * Each test launches MainActivity, swaps a SettingsFragment into R.id.container and acts on
 * preferences by key. A temporary SecurityManager catches System.exit from the close-app
 * preference, records the status and throws instead.
 */
package app.soldaria.connect

import androidx.preference.Preference
import app.soldaria.connect.views.SettingsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import shell.ServerState
import java.security.Permission

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val phone = Phone()

    @After
    fun close() = phone.close()

    private fun showSettings(): SettingsFragment {
        val fragment = SettingsFragment()
        // commitNow makes the fragment's preferences exist before findPreference is called.
        phone.launch().supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitNow()
        return fragment
    }

    private fun SettingsFragment.preference(key: Int) = findPreference<Preference>(getString(key))!!

    @Test
    fun theAutoConnectListDecidesWhetherTheNextStartConnects() {
        phone.shell.pair("37030", System.getenv("ADB_PAIRING_CODE"))
        for (choice in listOf("true", "false")) {
            // callChangeListener returns true when no listener is set or when the listener accepts
            // the value.
            assertTrue(showSettings().preference(R.string.pref_key_auto_connect).callChangeListener(choice))
            phone.close()
            phone.launch()
            // This passes only if the server starts within 5 s exactly when choice is "true". The
            // "false" round always waits the full 5 s.
            assertEquals(choice, choice == "true", phone.waitUntil(5.0) { phone.shell.serverState.value == ServerState.ServerStarted })
            phone.close()
        }
    }

    @Test
    fun closeAppFinishesTheActivitiesAndEndsTheProcess() {
        val closeApp = showSettings().preference(R.string.pref_key_close_app)
        val exits = mutableListOf<String>()
        @Suppress("DEPRECATION")
        System.setSecurityManager(object : SecurityManager() {
            // Every other check is allowed, so the finally block can remove this manager again.
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) {
                // The status is recorded before throwing, since the process must keep running for
                // the asserts.
                exits += "exit $status"
                throw SecurityException("no exit in tests")
            }
        })
        try {
            assertThrows(SecurityException::class.java) { closeApp.performClick() }
        } finally {
            @Suppress("DEPRECATION")
            System.setSecurityManager(null)
        }
        assertEquals(listOf("exit 0"), exits)
        assertTrue(phone.activity!!.get().isFinishing)
    }

    @Test
    fun aPlainPreferenceShowsItsTitleAndSummaryInADialog() {
        val fragment = showSettings()
        fragment.findPreference<Preference>("pref_key_about")!!.performClick()
        phone.waitUntil(0.3)
        assertEquals(phone.app.getString(R.string.pref_about), phone.text("alertTitle"))
        assertEquals(phone.app.getString(R.string.pref_about_summary), phone.text("android:id/message"))
    }
}
