// Stand-in for Google Mobile Ads (no served package): why an ad did not load.
package com.google.android.gms.ads

/**
 * This holds only code and message, whereas the library's LoadAdError also has a domain, a cause
 * and response info.
 */
class LoadAdError(val code: Int, val message: String) {
    override fun toString() = "LoadAdError($code, $message)"
}
