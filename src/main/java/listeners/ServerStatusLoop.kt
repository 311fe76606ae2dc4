/*
 * Background loop that refreshes the status UI every second and restarts the shell server while it
 * is not running. Each pass posts a LoadingDialogUiUpdater to the UI thread. It passes statusIcon
 * and statusLabel as the server icon and hint, and pairingRef as the loading state. Unlike
 * LoadingDialogLoop, it ignores the floating pairing window and autoConnect. Instead it is gated
 * by serverRef, which lets the caller turn restarts on and off while it runs.
 */
package listeners

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.soldaria.connect.views.FirstFragment
import utils.LogUtils
import shell.ServerState
import shell.ShellManager
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.isActive

class ServerStatusLoop(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val fragment: FirstFragment,
    private val serverRef: Ref.BooleanRef,
    private val pairingRef: Ref.BooleanRef,
    private val statusIcon: ImageView,
    private val pairingIcon: ImageView,
    private val statusLabel: TextView,
    private val hintLabel: TextView,
    private val loadingDialog: AlertDialog,
    private val connectButton: Button
) {
    /**
     * Blocks the thread with Thread.sleep until the scope is cancelled; cancellation is seen only
     * between iterations.
     */
    fun run() {
        while (scope.isActive) {
            fragment.activity?.runOnUiThread(
                LoadingDialogUiUpdater(
                    fragment = fragment,
                    loadingState = pairingRef,
                    serverIcon = statusIcon,
                    pairingIcon = pairingIcon,
                    serverHint = statusLabel,
                    pairingHint = hintLabel,
                    loadingDialog = loadingDialog,
                    connectButton = connectButton
                )
            )

            // Restart the server while it is not running and both checks pass
            if (
                serverRef.element &&
                fragment.viewModel.adb.serverState.value != ServerState.ServerStarted &&
                fragment.viewModel.adb.isReady() &&
                (pairingRef.element || fragment.viewModel.adb.isPaired())
            ) {
                LogUtils.e("while loop - initServer...")
                // The client is reset before each start, so a stale process or state does not
                // carry into the new attempt; this repeats every second until the state becomes
                // ServerStarted.
                fragment.viewModel.adb.reset()
                ShellManager.startServer(fragment.viewModel.adb)
            }

            Thread.sleep(1000L)
        }
    }
}
