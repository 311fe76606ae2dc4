// Stand-in for the AppLovin MAX SDK (no served package): the members the app calls. No ad service
// is reached; initializing succeeds locally.
package com.applovin.sdk

import android.content.Context

class AppLovinSdk private constructor() {
    private var mediationProvider: String? = null

    fun setMediationProvider(provider: String) {
        mediationProvider = provider
    }

    fun interface SdkInitializationListener {
        fun onSdkInitialized()
    }

    companion object {
        private val sdk = AppLovinSdk()

        @JvmStatic
        fun getInstance(context: Context) = sdk

        /**
         * This calls the listener at once with no argument, whereas the SDK's listener receives an
         * AppLovinSdkConfiguration after initializing.
         */
        @JvmStatic
        fun initializeSdk(context: Context, listener: SdkInitializationListener) = listener.onSdkInitialized()
    }
}
