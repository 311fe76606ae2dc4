/*
 * Observer that maps each ServerState onto the connection UI. It first chooses between the loading
 * panel and the pairing panel. On ServerStarted it saves auto-connect as on, loads a banner ad,
 * waits in the background for the shell process to end, runs any intent script and hides the
 * dialog; other states show the dialog. Every state then sets the status message, and a start
 * failure replaces that message and resets the shell manager.
 */
package listeners

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.soldaria.connect.R
import app.soldaria.connect.views.FirstFragment
import utils.LogUtils
import messages.StateMessages
import shell.ServerState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ServerStateObserver(
    private val fragment: FirstFragment,
    private val llLoading: LinearLayout,
    private val llPairingInfo: LinearLayout,
    private val connectionInfoDialog: AlertDialog,
    private val tvLoadingMessage: TextView
) :
    Observer<Any?> {
    override fun onChanged(o: Any?) {
        val loadingInfo = o as ServerState
        LogUtils.e("loadingInfo..$loadingInfo")
        // With autoConnect true, any state, even ServerStarted, selects the loading panel when the
        // manager is ready and paired; with it false, only the two starting states and the failed
        // state do.
        val usePairingMode = loadingInfo == ServerState.PairingStarting ||
                loadingInfo == ServerState.ServerStarting ||
                loadingInfo == ServerState.ServerStartingFailed ||
                fragment.autoConnect
        if (usePairingMode &&
            fragment.viewModel.adb.isReady() &&
            fragment.viewModel.adb.isPaired()
        ) {
            llLoading.visibility = View.VISIBLE
            llPairingInfo.visibility = View.GONE
        } else {
            llLoading.visibility = View.GONE
            llPairingInfo.visibility = View.VISIBLE
        }
        if (loadingInfo == ServerState.ServerStarted) {
            fragment.loadBannerAd()
            val editor = fragment.preferences!!.edit()
            // The true value is stored under the auto_connect preference key, and apply() commits
            // it asynchronously.
            fragment.autoConnect = true
            editor.putBoolean(
                fragment.getString(R.string.auto_connect),
                fragment.autoConnect
            )
            editor.apply()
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
        }

        // Update message depending on state
        tvLoadingMessage.text = StateMessages.messageFor(loadingInfo, fragment.requireContext())

        // Reset state
        if (loadingInfo == ServerState.ServerStartingFailed) {
            // This replaces the state message just set: the text says retrying when autoConnect is
            // on and stopping when it is off, and then the manager is reset in the background.
            tvLoadingMessage.text =
                fragment.getString(if (fragment.autoConnect) R.string.loading_server_failed_retrying else R.string.loading_server_stopping)
            fragment.lifecycleScope.launch(Dispatchers.IO) {
                fragment.viewModel.adb.reset()
            }
        }
    }
}
