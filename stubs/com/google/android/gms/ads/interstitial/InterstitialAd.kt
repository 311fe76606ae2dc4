// Stand-in for Google Mobile Ads' interstitial (no served package). There is no ad service here,
// so every load fails through its callback.
package com.google.android.gms.ads.interstitial

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.LoadAdError

abstract class InterstitialAd {
    companion object {
        private const val ERROR_CODE_NO_FILL = 3

        @JvmStatic
        fun load(context: Context, adUnitId: String, callback: AdLoadCallback<InterstitialAd>) {
            // This fails at once on the caller's thread, whereas the library's load takes an
            // AdRequest and calls back later.
            val error = LoadAdError(ERROR_CODE_NO_FILL, "No ad service: interstitial $adUnitId not loaded")
            Log.w("InterstitialAd", error.message)
            callback.onAdFailedToLoad(error)
        }
    }
}
