/*
 * The connection states that ShellManager posts to serverState and StateMessages names.
 */
package shell

enum class ServerState { None, PairingStarting, Paired, ServerStarting, ServerStarted, ServerStartingFailed, ShellDead }
