/*
 * Starts an interstitial load for an activity; with a null activity nothing loads and the callback
 * is never called.
 */
package helpers

import android.app.Activity
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.interstitial.InterstitialAd

object AdsManager {
    /** Loads an interstitial; the callback hears whether it loaded. */
    fun loadInterstitial(activity: Activity?, adUnitId: String, callback: AdLoadCallback<InterstitialAd>) {
        if (activity != null) InterstitialAd.load(activity, adUnitId, callback)
    }
}
