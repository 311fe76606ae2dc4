/*
 * Observer that drives the connection dialog from each ServerState value. On ServerStarted it
 * clears the retry flag and loads a banner ad. It then waits in the background for the shell
 * process, runs any script from the intent, hides the dialog and shows the keyboard. Any other
 * state shows the dialog, sets the retry flag, and shows either the loading panel with a state
 * message or the pairing panel.
 */
package listeners

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.soldaria.connect.views.FirstFragment
import utils.LogUtils
import messages.StateMessages
import shell.ServerState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class LoadingStateObserver(
    private val fragment: FirstFragment,
    private val tryToStartServer: Ref.BooleanRef,
    private val connectionInfoDialog: AlertDialog,
    private val wirelessDebuggingEnabled: Ref.BooleanRef,
    private val llLoading: LinearLayout,
    private val llPairingInfo: LinearLayout,
    private val tvLoadingMessage: TextView
) : Observer<Any?> {
    override fun onChanged(o: Any?) {
        val loadingInfo = o as ServerState
        LogUtils.e("loadingInfo..$loadingInfo")
        if (loadingInfo == ServerState.ServerStarted) {
            fragment.loadBannerAd()
            tryToStartServer.element = false
            // waitFor blocks until the shell process ends, so it runs on the IO dispatcher; when
            // process is null the report and reset happen at once.
            fragment.lifecycleScope.launch(Dispatchers.IO) {
                fragment.viewModel.adb.let { adb ->
                    // Wait for the shell process to exit
                    adb.process?.waitFor()
                    adb.report("Shell is not Alive")
                    adb.reset()
                }
            }
            fragment.executeScriptFromIntent()
            connectionInfoDialog.hide()
            fragment.showKeyboard()
        } else {
            connectionInfoDialog.show()
            tryToStartServer.element = true
            if (fragment.viewModel.adb.isReady()) {
                // The loading panel appears only when the manager is ready and either wireless
                // debugging was confirmed through the shared flag or a pairing already exists.
                if (wirelessDebuggingEnabled.element || fragment.viewModel.adb.isPaired()) {
                    llLoading.visibility = View.VISIBLE
                    llPairingInfo.visibility = View.GONE

                    // Update message depending on state
                    tvLoadingMessage.text =
                        StateMessages.messageFor(loadingInfo, fragment.requireContext())
                } else {
                    llLoading.visibility = View.GONE
                    llPairingInfo.visibility = View.VISIBLE
                }
            } else {
                llLoading.visibility = View.GONE
                llPairingInfo.visibility = View.VISIBLE
            }
        }
    }
}
