/*
 * A started service that adds the pairing layout as an overlay window when created and removes it
 * once pairing succeeds or the service is destroyed. A tap on btn_pair reads the port and code,
 * runs the blocking pair on a new thread, and posts every view change back to the view's thread.
 * The companion flags let other code and the tests poll whether the service runs and whether the
 * overlay is up.
 */
package app.soldaria.connect.services

import android.app.Service
import android.content.Intent
import android.graphics.PixelFormat
import android.os.IBinder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import app.soldaria.connect.R
import shell.ShellManager

/**
 * Shows an overlay above the wireless-debugging screen where the pairing port and code are typed;
 * a successful pairing closes it and starts the server.
 */
class FloatingParingWindow : Service() {
    companion object {
        @Volatile var isRunning = false
        @Volatile var isShowing = false
    }

    private var overlay: View? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        isRunning = true
        val view = LayoutInflater.from(this).inflate(R.layout.floating_pairing_window, null)
        // TYPE_APPLICATION_OVERLAY needs the draw-over-apps permission, and flags 0 leaves the
        // window focusable so the two fields can take typed input.
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 0, PixelFormat.TRANSLUCENT
        )
        params.gravity = Gravity.TOP
        getSystemService(WindowManager::class.java).addView(view, params)
        overlay = view
        isShowing = true
        view.findViewById<View>(R.id.btn_pair).setOnClickListener { pair(view) }
    }

    private fun pair(view: View) {
        val port = view.findViewById<EditText>(R.id.pairing_port).text.toString()
        val code = view.findViewById<EditText>(R.id.pairing_code).text.toString()
        val status = view.findViewById<TextView>(R.id.pairing_status)
        status.text = getString(R.string.state_pairing_starting)
        val manager = ShellManager.getInstance(this)
        Thread {
            if (manager.pair(port, code)) {
                // Only the overlay's removal and stopSelf are posted; the server then starts on
                // this same worker thread, which it blocks until start ends.
                view.post { removeOverlay(); stopSelf() }
                ShellManager.startServer(manager)
            } else {
                view.post { status.text = getString(R.string.pairing_failed) }
            }
        }.start()
    }

    private fun removeOverlay() {
        overlay?.let { getSystemService(WindowManager::class.java).removeView(it) }
        overlay = null
        isShowing = false
    }

    override fun onDestroy() {
        removeOverlay()
        isRunning = false
        super.onDestroy()
    }
}
