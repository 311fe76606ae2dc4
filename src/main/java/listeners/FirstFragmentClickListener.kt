/*
 * Click listener with three actions chosen by kind. Kind 0 sends the command field's text to the
 * fragment while the server is started. Kind 1 opens this app's overlay-permission settings
 * through the fragment's launcher. Any other kind clears a terminal view's input line and
 * refreshes the view. The target's type must match the kind, or the cast throws on click.
 */
package listeners

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import app.soldaria.connect.views.FirstFragment
import shell.ServerState
import widget.TerminalView

internal class FirstFragmentClickListener(private val target: Any, private val kind: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val frag = target as FirstFragment
                if (frag.viewModel.adb.serverState.value == ServerState.ServerStarted) {
                    val command = frag.binding!!.command.text.toString()
                    frag.binding!!.command.setText(null)
                    frag.sendCommand(command)
                }
            }
            1 -> {
                val frag = target as FirstFragment
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + frag.requireContext().packageName)
                )
                if (frag.settingsLauncher != null) frag.settingsLauncher!!.launch(intent)
            }
            else -> {
                val control: TerminalView = target as TerminalView
                val inputLine = control.inputField
                if (inputLine != null) {
                    inputLine.text?.clear()
                    control.refresh()
                }
            }
        }
    }
}
