/*
 * Click listener where kind 0 treats the target as the fragment and opens development settings,
 * and any other kind treats it as a connection panel and retries its connection.
 */
package listeners

import android.view.View
import app.soldaria.connect.views.FirstFragment
import widget.ConnectionPanel

internal class RetryClickListener(private val target: Any, private val kind: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val frag = target as FirstFragment
                frag.openDevelopmentSettings()
            }
            else -> {
                val panel = target as ConnectionPanel
                panel.retryConnection()
            }
        }
    }
}
