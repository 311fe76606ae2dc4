/*
 * A process-wide singleton that drives the bundled adb binary through ProcessBuilder: pair stores
 * a flag once pairing succeeds, start launches the adb server, waits for the device and opens one
 * long-lived shell, and execute writes lines to that shell's input. Every process writes into the
 * same output file that report appends to. serverState carries progress through postValue, because
 * pair and start block and run on worker threads.
 */
package shell

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import java.io.File
import java.io.IOException

/**
 * Runs the phone's adb client (nativeLibraryDir/libadb.so) against this phone's wireless debugging
 * and keeps one `adb shell` whose output, with the reports, is appended to the output file.
 */
class ShellManager private constructor(private val context: Context) {
    val serverState = MutableLiveData(ServerState.None)
    /**
     * Non-null only while a started shell is kept; reset clears it, which lets start run again.
     */
    @Volatile var process: Process? = null
    private val outputFile = File(context.filesDir, "shell_output.txt")
    /**
     * Set while start runs, so a second concurrent call returns instead of launching a duplicate
     * server or shell.
     */
    @Volatile private var starting = false

    fun getOutputFile() = outputFile
    fun getContext() = context

    fun isReady() = Settings.Global.getInt(context.contentResolver, Settings.Global.ADB_ENABLED, 0) == 1

    fun isPaired() = preferences().getBoolean(PAIRED, false)

    /** Pairs with the wireless-debugging pairing port and code; blocks, so call it off the main thread. */
    fun pair(port: String, code: String): Boolean {
        serverState.postValue(ServerState.PairingStarting)
        val paired = try {
            // Example: port "37001" gives the target localhost:37001 with the code as the last
            // argument; a nonzero exit and a failed launch both land in the catch.
            adb("pair", "localhost:$port", code)
            true
        } catch (e: IOException) {
            report(e.message ?: e.toString())
            false
        }
        if (paired) preferences().edit().putBoolean(PAIRED, true).apply()
        serverState.postValue(if (paired) ServerState.Paired else ServerState.None)
        return paired
    }

    fun executeCommand(command: String, echo: Boolean) {
        // Example: executeCommand("ls", true) appends "$ ls" to the output file before the shell's
        // own output follows.
        if (echo) report("$ $command")
        execute(command)
    }

    /** Writes to the shell's input; nothing is sent while no shell runs. */
    fun execute(script: String) {
        val stdin = process?.outputStream ?: return
        try {
            stdin.write((script + "\n").toByteArray())
            stdin.flush()
        } catch (e: IOException) {
            report(e.message ?: e.toString())
        }
    }

    fun report(message: String) {
        synchronized(outputFile) { outputFile.appendText(message + "\n") }
    }

    fun reset() {
        process?.destroy()
        process = null
        serverState.postValue(ServerState.None)
    }

    private fun preferences() = PreferenceManager.getDefaultSharedPreferences(context)

    private fun command(vararg args: String): ProcessBuilder {
        // HOME and TMPDIR point at filesDir to give adb a writable home; stderr is merged and all
        // output is appended to the shared file.
        val home = context.filesDir.absolutePath
        return ProcessBuilder(File(context.applicationInfo.nativeLibraryDir, "libadb.so").path, *args)
            .redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.appendTo(outputFile))
            .also { it.environment().putAll(mapOf("HOME" to home, "TMPDIR" to home)) }
    }

    /** Runs one adb command to its end; its output goes to the output file. */
    private fun adb(vararg args: String) {
        val exit = command(*args).start().waitFor()
        // Turns a nonzero exit into an IOException, so pair and start handle it like a failed
        // launch.
        if (exit != 0) throw IOException("adb ${args[0]} failed with exit code $exit")
    }

    private fun start() {
        synchronized(this) {
            // The check and the set share one lock, so of two racing callers only one proceeds.
            if (starting || process != null) return
            starting = true
        }
        serverState.postValue(ServerState.ServerStarting)
        try {
            // The server comes first, then the wait for a device, and only then the shell; any
            // failure stops the chain and posts ServerStartingFailed.
            adb("start-server")
            adb("wait-for-device")
            process = command("shell").start()
            serverState.postValue(ServerState.ServerStarted)
        } catch (e: IOException) {
            report(e.message ?: e.toString())
            serverState.postValue(ServerState.ServerStartingFailed)
        } finally {
            starting = false
        }
    }

    companion object {
        private const val PAIRED = "paired"

        @SuppressLint("StaticFieldLeak") // holds the application context only
        private var instance: ShellManager? = null

        @Synchronized
        fun getInstance(context: Context) =
            instance ?: ShellManager(context.applicationContext).also { instance = it }

        /** Starts adb and its shell on the calling thread; does nothing while one starts or runs. */
        fun startServer(manager: ShellManager) = manager.start()
    }
}
