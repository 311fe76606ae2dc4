/*
 * Recomputes the three setup steps each time it runs and mirrors them onto the icons, hint labels,
 * dialog and connect button; without a fragment context it does nothing.
 */
package listeners

import android.content.res.Configuration
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.soldaria.connect.R
import app.soldaria.connect.views.FirstFragment

/**
 * The Android 11+ twin of LoadingDialogUiUpdater: refreshes the floating-window, USB-debugging and
 * wireless-debugging steps. It touches views, so it must run on the main thread.
 */
class LoadingDialogRunnable(
    private val fragment: FirstFragment,
    private val serverIcon: ImageView?,
    private val pairingIcon: ImageView?,
    private val statusIcon: ImageView?,
    private val statusLabel: TextView?,
    private val detailLabel: TextView?,
    private val hintLabel: TextView?,
    private val connectButton: Button?,
    private val loadingDialog: AlertDialog
) : Runnable {

    override fun run() {
        val context = fragment.context ?: return
        // Order matters: index 0 is the overlay permission, 1 the global ADB_ENABLED setting, 2
        // the saved pairing, and the icon and label lists below zip against it.
        val steps = listOf(
            Settings.canDrawOverlays(context),
            fragment.viewModel.adb.isReady(),
            fragment.viewModel.adb.isPaired()
        )
        val isDarkTheme = (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES
        val successIcon = if (isDarkTheme) R.drawable.icon_checkmark_dark else R.drawable.icon_checkmark_light
        val failIcon = if (isDarkTheme) R.drawable.icon_cross_dark else R.drawable.icon_cross_light

        // Example: overlay allowed, ADB off and unpaired gives check, cross, cross, hides
        // statusLabel and shows the other two labels; a null view is skipped.
        listOf(serverIcon, pairingIcon, statusIcon).zip(steps) { icon, done ->
            icon?.setImageResource(if (done) successIcon else failIcon)
        }
        listOf(statusLabel, detailLabel, hintLabel).zip(steps) { hint, done ->
            hint?.visibility = if (done) View.GONE else View.VISIBLE
        }
        // Shown again on every pass while a step fails.
        if (false in steps) loadingDialog.show()
        // Enabled once the first two steps hold; the pairing step need not be done yet.
        connectButton?.isEnabled = steps[0] && steps[1]
    }
}
