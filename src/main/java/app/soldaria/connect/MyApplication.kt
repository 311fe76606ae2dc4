/*
 * Publishes the application and its context through companion fields set in onCreate; reading them
 * earlier throws UninitializedPropertyAccessException.
 */
package app.soldaria.connect

import android.app.Application
import android.content.Context

class MyApplication : Application() {
    companion object {
        lateinit var instance: MyApplication
        lateinit var appContext: Context
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        appContext = applicationContext
    }
}
