/*
 * Polling loop that keeps the loading dialog current and starts the ADB shell server automatically
 * once conditions allow. Each second it posts a LoadingDialogRunnable to the fragment's UI thread,
 * then checks the fragment's adb client state and may call ShellManager.startServer. It shares the
 * fragment's viewModel.adb state and autoConnect flag with the UI, and it stops once the scope is
 * cancelled or the floating pairing window is showing.
 */
package listeners

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.soldaria.connect.services.FloatingParingWindow
import app.soldaria.connect.views.FirstFragment
import utils.LogUtils
import shell.ServerState
import shell.ShellManager
import kotlinx.coroutines.isActive

class LoadingDialogLoop(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val fragment: FirstFragment,
    private val serverIcon: ImageView,
    private val pairingIcon: ImageView,
    private val statusIcon: ImageView,
    private val statusLabel: TextView,
    private val detailLabel: TextView,
    private val hintLabel: TextView,
    private val connectButton: Button,
    private val loadingDialog: AlertDialog
) {
    /**
     * Blocks the calling thread with Thread.sleep until the loop ends, so it must run off the main
     * thread; cancellation and the pairing window are noticed only at the start of an iteration,
     * up to about one second late.
     */
    fun run() {
        while (scope.isActive && !FloatingParingWindow.isShowing) {
            LogUtils.e("Inside while loop")
            // When the fragment has no activity, the UI update is skipped, but the server check
            // below still runs.
            fragment.activity?.runOnUiThread(
                LoadingDialogRunnable(
                    fragment = fragment,
                    serverIcon = serverIcon,
                    pairingIcon = pairingIcon,
                    statusIcon = statusIcon,
                    statusLabel = statusLabel,
                    detailLabel = detailLabel,
                    hintLabel = hintLabel,
                    connectButton = connectButton,
                    loadingDialog = loadingDialog
                )
            )

            // Start the server once auto-connect is on and both checks pass
            if (
                (fragment.viewModel.adb.serverState.value == ServerState.None ||
                        fragment.viewModel.adb.serverState.value == ServerState.Paired ||
                        fragment.viewModel.adb.serverState.value == ServerState.ShellDead)
                && fragment.autoConnect
                && fragment.viewModel.adb.isReady()
                && fragment.viewModel.adb.isPaired()
            ) {
                LogUtils.e("Starting Server - info - ${fragment.viewModel.adb.serverState.value}")
                // Because the condition is checked every second, a failed start from None, Paired
                // or ShellDead is retried on the next pass.
                ShellManager.startServer(fragment.viewModel.adb)
            }

            // This sets the one-second poll interval.
            Thread.sleep(1000L)
        }
    }
}
