/*
 * Click listener where kind 0 opens development settings, and any other kind turns off
 * auto-connect and resets the shell manager on the IO dispatcher.
 */
package listeners

import android.view.View
import app.soldaria.connect.views.FirstFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope

internal class PairingClickListener(private val fragment: FirstFragment, private val kind: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                fragment.openDevelopmentSettings()
            }
            else -> {
                fragment.lifecycleScope.launch(Dispatchers.IO) {
                    // Both steps run on the IO dispatcher, so autoConnect is written off the main
                    // thread.
                    fragment.autoConnect = false

                    fragment.viewModel.adb.reset()
                }
            }
        }
    }
}
