// Stand-in for AppLovin MAX's banner view (no served package). There is no ad service here, so a
// loaded banner stays empty.
package com.applovin.mediation.ads

import android.app.Activity
import android.util.Log
import android.widget.FrameLayout

class MaxAdView(val adUnitId: String, activity: Activity?) : FrameLayout(activity) {
    /**
     * This only logs, whereas the SDK's loadAd requests an ad and shows it in the view.
     */
    fun loadAd() {
        Log.w("MaxAdView", "No ad service: banner $adUnitId stays empty")
    }
}
