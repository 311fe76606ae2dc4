/*
 * The share tests launch a connected app with an ACTION_SEND intent, read the alert dialog by its
 * android ids and check what reached the shell output file. The ad test reads the banner from
 * ad_view_container and finds the interstitial failure in ShadowLog.
 */
package app.soldaria.connect

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import com.applovin.mediation.ads.MaxAdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import shell.ServerState

@RunWith(RobolectricTestRunner::class)
class ShareAndAdsTest {
    private val phone = Phone()

    @After
    fun close() = phone.close()

    private fun share(type: String) = Intent(phone.app, MainActivity::class.java).setAction(Intent.ACTION_SEND).setType(type)
    private fun output() = phone.shell.getOutputFile().readText()

    @Test
    fun sharedTextShowsOnceTheServerRunsAndOkRunsItOnce() {
        phone.launchConnected(share("text/plain").putExtra(Intent.EXTRA_TEXT, "echo shared text"))
        assertEquals("echo shared text", phone.text("android:id/message"))
        // button1 is the dialog's positive button and button2 its negative one.
        phone.view<View>("android:id/button1")!!.performClick()
        // The newlines around the text match the echoed result line, not the command line, where
        // "echo " comes before the text.
        assertTrue(phone.waitUntil { output().contains("\nshared text\n") })
        // Setting ServerStarted again must not bring the dialog back.
        phone.shell.serverState.value = ServerState.ServerStarted
        phone.waitUntil(0.5)
        assertNull(phone.view<View>("android:id/message"))
    }

    @Test
    fun aSharedShellFileShowsAndCancelRunsNothing() {
        val uri = Uri.parse("content://files.example/script.sh")
        // This makes the content resolver open this stream for the uri.
        shadowOf(phone.app.contentResolver).registerInputStream(uri, "echo from file\n".byteInputStream())
        phone.launchConnected(share("text/x-sh").putExtra(Intent.EXTRA_STREAM, uri))
        assertEquals("echo from file\n", phone.text("android:id/message"))
        phone.view<View>("android:id/button2")!!.performClick()
        phone.waitUntil(1.0)
        // Neither the command nor its result may reach the output.
        assertFalse(output().contains("from file"))
    }

    @Test
    fun otherTypesShowNothingAndTheManifestTakesBothScriptTypes() {
        phone.launchConnected(share("image/png").putExtra(Intent.EXTRA_TEXT, "echo image"))
        assertNull(phone.view<View>("android:id/message"))
        for (type in listOf("text/plain", "text/x-sh")) {
            // single() fails when no activity or more than one matches the type.
            val targets = phone.app.packageManager.queryIntentActivities(Intent(Intent.ACTION_SEND).setType(type), 0)
            assertEquals(MainActivity::class.java.name, targets.single().activityInfo.name)
        }
    }

    @Test
    fun serverStartAddsTheBannerOnceAndTheInterstitialFailsWithoutStoppingTheApp() {
        phone.launchConnected()
        val container = phone.view<FrameLayout>("ad_view_container")!!
        // The cast fails the test if the first child is not a MaxAdView.
        val banner = container.getChildAt(0) as MaxAdView
        assertEquals(phone.app.getString(R.string.max_top_bannerAd), banner.adUnitId)
        assertEquals(phone.app.resources.getDimensionPixelSize(R.dimen.banner_height), banner.layoutParams.height)
        val unit = phone.app.getString(R.string.server_Connected_interstitialAd)
        // InterstitialAd.load logs this text on every load.
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("interstitial $unit not loaded") })
        phone.shell.serverState.value = ServerState.ServerStarted
        // This is checked right after the set, with no looper run in between.
        assertEquals(1, container.childCount)
    }
}
