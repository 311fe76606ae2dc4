/*
 * Observer that shows each emitted value as the fragment's ad text, and logs a failure with the
 * app's log tag instead of letting it propagate.
 */
package listeners

import android.util.Log
import androidx.lifecycle.Observer
import app.soldaria.connect.MyApplication
import app.soldaria.connect.R
import app.soldaria.connect.views.FirstFragment

internal class AdViewObserver(private val fragment: FirstFragment) : Observer<Any?> {
    override fun onChanged(o: Any?) {
        val adText = o as String?
        try {
            // binding!! throws when the fragment's binding is null; the catch below turns that
            // into a log entry.
            fragment.binding!!.adText.text = adText
            fragment.binding!!.output.post(Runnable { })
        } catch (e: Exception) {
            Log.e(
                MyApplication.appContext.getString(R.string.log_tag),
                "Failed to create adview",
                e
            )
        }
    }
}
