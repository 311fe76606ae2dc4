/*
 * Launches MainActivity with Phone's defaults and checks that FirstFragment fills R.id.container.
 * After a 1.5 s wait it checks that the three step views are visible and that the
 * wireless-debugging text matches its resource.
 */
package app.soldaria.connect

import android.view.View
import app.soldaria.connect.views.FirstFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val phone = Phone()

    @After
    fun close() = phone.close()

    @Test
    fun startShowsFirstFragmentAndTheConnectionDialogWithItsThreeSteps() {
        val activity = phone.launch()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is FirstFragment)
        phone.waitUntil(1.5)
        for (step in listOf("step_floatingwindow", "step_usb_debugging", "step_wireless_debugging")) {
            // A missing view gives null here, and the message names the step.
            assertEquals(step, View.VISIBLE, phone.view<View>(step)?.visibility)
        }
        assertEquals(activity.getString(R.string.enable_wireless_debugging), phone.text("tv_enable_wireless_debugging"))
    }
}
