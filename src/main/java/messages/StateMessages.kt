/*
 * Maps each server state to its display string; the when is exhaustive, so a new ServerState fails
 * to compile until it gets a message here.
 */
package messages

import android.content.Context
import app.soldaria.connect.R
import shell.ServerState

object StateMessages {
    /**
     * The string is read from the passed context's resources.
     */
    fun messageFor(state: ServerState, context: Context): String = context.getString(
        when (state) {
            ServerState.None -> R.string.state_none
            ServerState.PairingStarting -> R.string.state_pairing_starting
            ServerState.Paired -> R.string.state_paired
            ServerState.ServerStarting -> R.string.state_server_starting
            ServerState.ServerStarted -> R.string.state_server_started
            ServerState.ServerStartingFailed -> R.string.state_server_starting_failed
            ServerState.ShellDead -> R.string.state_shell_dead
        }
    )
}
