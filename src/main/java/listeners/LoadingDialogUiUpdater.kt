/*
 * UI-thread Runnable that shows server and pairing status as a checkmark or a cross, with icons
 * picked for the night or day theme. It hides each hint when its check passes, shows the loading
 * dialog while either check fails, and enables the connect button only when the server is ready.
 * For example, ready but not paired gives a server checkmark, a pairing cross, a visible pairing
 * hint, a shown dialog and an enabled button.
 */
package listeners

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.soldaria.connect.R
import app.soldaria.connect.views.FirstFragment
import kotlin.jvm.internal.Ref

class LoadingDialogUiUpdater(
    private val fragment: FirstFragment,
    private val loadingState: Ref.BooleanRef,
    private val serverIcon: ImageView?,
    private val pairingIcon: ImageView?,
    private val serverHint: TextView?,
    private val pairingHint: TextView?,
    private val loadingDialog: AlertDialog,
    private val connectButton: Button?
) : Runnable {

    override fun run() {
        val serverStarted = fragment.viewModel.adb.isReady()
        // A true loadingState counts as paired even when the adb client reports that it is not.
        val pairingComplete = loadingState.element || fragment.viewModel.adb.isPaired()

        // With no resources or configuration, the code falls back to the light icons.
        val isDarkTheme = fragment.resources?.configuration?.let { config ->
            (config.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
                android.content.res.Configuration.UI_MODE_NIGHT_YES
        } ?: false

        val successIcon = if (isDarkTheme) R.drawable.icon_checkmark_dark else R.drawable.icon_checkmark_light
        val failIcon = if (isDarkTheme) R.drawable.icon_cross_dark else R.drawable.icon_cross_light

        serverIcon?.setImageResource(if (serverStarted) successIcon else failIcon)
        pairingIcon?.setImageResource(if (pairingComplete) successIcon else failIcon)

        serverHint?.visibility = if (serverStarted) View.GONE else View.VISIBLE
        pairingHint?.visibility = if (pairingComplete) View.GONE else View.VISIBLE

        if (!serverStarted || !pairingComplete) {
            // The dialog is only shown here, never dismissed, so closing it is left to other code.
            loadingDialog.show()
        }

        if (connectButton != null) {
            connectButton.isEnabled = serverStarted
        }
    }
}
