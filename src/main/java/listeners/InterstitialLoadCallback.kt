/*
 * Interstitial ad load callback whose two overrides only forward to the base class, so load
 * success and failure get no extra handling here.
 */
package listeners

import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd

internal class InterstitialLoadCallback : AdLoadCallback<InterstitialAd>() {
    override fun onAdFailedToLoad(error: LoadAdError) {
        super.onAdFailedToLoad(error)
    }

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        super.onAdLoaded(interstitialAd)
    }
}
