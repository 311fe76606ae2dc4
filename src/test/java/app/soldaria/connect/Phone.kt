/*
 * A test builds one Phone, launches MainActivity through it, drives it with waitUntil and view,
 * and calls close once at the end. Construction writes the device settings and places libadb.so.
 * waitUntil runs the paused main looper in 20 ms steps and, after each step, starts any services
 * the app requested, so work handed from the UI to a service runs within the same wait. close
 * tears down the activity, the services and ShellManager, and clears two static singletons so the
 * next Phone gets fresh objects.
 */
package app.soldaria.connect

import android.app.Service
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.WindowManagerGlobal
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowSettings
import org.robolectric.util.ReflectionHelpers
import shell.ServerState
import shell.ShellManager
import java.io.File
import java.time.Duration

/**
 * The phone's and the user's part for tests and the runner: USB debugging and overlay permission
 * on, stubs/adb as nativeLibraryDir/libadb.so, services the app asked for started, and views found
 * by id name in every window.
 */
class Phone {
    val app = RuntimeEnvironment.getApplication()
    var activity: ActivityController<MainActivity>? = null
    private val services = mutableListOf<ServiceController<out Service>>()

    init {
        Settings.Global.putInt(app.contentResolver, Settings.Global.ADB_ENABLED, 1)
        ShadowSettings.setCanDrawOverlays(true)
        val lib = File(app.filesDir.parentFile, "lib").apply { mkdirs() }
        // The source path is relative to the working directory. Overwrite is true because every
        // test's Phone copies again, and copyTo throws when the target already exists.
        File("stubs/adb").copyTo(File(lib, "libadb.so"), true).setExecutable(true)
        app.applicationInfo.nativeLibraryDir = lib.path
    }

    /**
     * This is looked up on each read instead of stored, so after close clears the instance field
     * the next read goes through getInstance again.
     */
    val shell: ShellManager get() = ShellManager.getInstance(app)

    fun launch(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity {
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        return activity!!.get()
    }

    /** Launches the app paired and with auto-connect saved, and waits for its shell. */
    fun launchConnected(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity {
        shell.pair("37000", System.getenv("ADB_PAIRING_CODE"))
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.auto_connect), true).apply()
        val activity = launch(intent)
        check(waitUntil { shell.serverState.value == ServerState.ServerStarted })
        return activity
    }

    /** Runs the main looper in real time, as the phone does, until [check] holds or time runs out. */
    fun waitUntil(seconds: Double = 10.0, check: () -> Boolean = { false }): Boolean {
        val end = System.nanoTime() + (seconds * 1e9).toLong()
        while (System.nanoTime() < end) {
            // Each round moves the looper clock 20 ms and then sleeps 20 ms, so a 1.5 s wait runs
            // at most about 37 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            startServices()
            if (check()) return true
            Thread.sleep(20)
        }
        // One last check, so a condition met during the final sleep still counts.
        return check()
    }

    /** Starts the services the app asked for (Robolectric only records them), ends the stopped ones. */
    private fun startServices() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Service>
            services += Robolectric.buildService(type, intent).create().startCommand(0, 1)
        }
        // filter makes a copy first, so removing from services inside forEach does not disturb the
        // iteration.
        services.filter { shadowOf(it.get()).isStoppedBySelf }.forEach { it.destroy(); services.remove(it) }
    }

    /** The shown windows of this app; Robolectric keeps those of earlier tests. */
    fun windows(): List<View> = WindowManagerGlobal.getInstance().windowViews
        .filter { it.isShown && it.context.applicationContext === app }

    fun <T : View> view(idName: String): T? {
        val id = app.resources.getIdentifier(idName, "id", app.packageName)
        // The newest window is searched first, so a dialog's views win over the activity's.
        return windows().reversed().firstNotNullOfOrNull { it.findViewById<T>(id) }
    }

    fun text(idName: String) = view<android.widget.TextView>(idName)?.text?.toString()

    /** Ends the app as the system would: activity, services and the shell with its singleton. */
    fun close() {
        activity?.pause()?.stop()?.destroy()
        activity = null
        services.forEach { it.destroy() }
        services.clear()
        // This is reset before the instance field is cleared, so the live ShellManager is the one
        // reset.
        shell.reset()
        ReflectionHelpers.setStaticField(ShellManager::class.java, "instance", null)
        // A process has one Application; the view-model factory keeps the first one it saw.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "sInstance", null)
        // This runs what teardown posted, so it does not reach the next test.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
