/*
 * Logs errors under a tag read from resources; it works only after MyApplication.onCreate has set
 * appContext.
 */
package utils

import android.util.Log
import app.soldaria.connect.MyApplication
import app.soldaria.connect.R

object LogUtils {
    fun e(message: String) {
        Log.e(MyApplication.appContext.getString(R.string.log_tag), message)
    }
}
