/*
 * Click listener that opens development settings; any kind other than 0 also turns off
 * auto-connect and starts the FloatingParingWindow service.
 */
package listeners

import android.content.Intent
import android.view.View
import app.soldaria.connect.services.FloatingParingWindow
import app.soldaria.connect.views.FirstFragment

internal class StartFloatingWindowListener(private val fragment: FirstFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
            when (kind) {
                0 -> {
                    fragment.openDevelopmentSettings()
                }
                else -> {
                    fragment.autoConnect = false
                    fragment.openDevelopmentSettings()
                    // A fragment's context is null while it is detached, and in that case the safe
                    // call skips starting the service.
                    fragment.context?.startService(
                        Intent(
                            fragment.activity,
                            FloatingParingWindow::class.java
                        )
                    )
                }
            }
    }
}
