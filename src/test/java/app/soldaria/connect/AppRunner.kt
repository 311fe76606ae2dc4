/*
 * A scripted driver that opens the app, optionally as a share target, applies each non-blank step
 * line to the screen and prints what that step left visible. It waits briefly after each step so
 * that posted work can run first.
 */
package app.soldaria.connect

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The start (README): launches MainActivity, or with -Dshare=TEXT as the target of a text/plain
 * share, then plays the steps file given as -Dsteps=FILE, one step a line: `type ID TEXT`,
 * `tap ID`, `enter ID`, `wait SECONDS`, `show FragmentClass`. After each step it prints the
 * screens the app opened and the visible texts of each window. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner::class)
class AppRunner {
    private val phone = Phone()

    @Test
    fun run() {
        val share = System.getProperty("share")
        val intent = Intent(phone.app, MainActivity::class.java)
        if (share != null) intent.setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, share)
        phone.launch(intent)
        phone.waitUntil(1.5)
        print("start")
        for (line in File(System.getProperty("steps")).readLines().filter { it.isNotBlank() }) {
            // Example: "type command echo hi" splits into type, command and "echo hi", while "tap
            // btn_run" gets an empty third part from the appended "". Each line needs at least a
            // verb and an argument.
            val (verb, arg, text) = (line.trim().split(" ", limit = 3) + "").take(3)
            val onView = verb in listOf("type", "tap", "enter")
            // Only view steps look up their argument as a view id; wait reads it as seconds and
            // show as a class name.
            val view = if (onView) phone.view<View>(arg) else null
            when {
                onView && view == null -> println("! no view $arg")
                verb == "type" -> (view as EditText).setText(text)
                // A disabled view is reported instead of clicked, because performClick would
                // bypass the disabled state that a user meets.
                verb == "tap" -> if (view!!.isEnabled) view.performClick() else println("! $arg is disabled")
                // A key down followed by its up, so listeners that act on either event see a full
                // Enter press.
                verb == "enter" -> for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
                    view!!.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_ENTER))
                }
                verb == "wait" -> phone.waitUntil(arg.toDouble())
                // Pushes the named fragment over the container onto the back stack; an unknown
                // class fails in Class.forName.
                verb == "show" -> phone.activity!!.get().supportFragmentManager.beginTransaction()
                    .replace(R.id.container, Class.forName(arg).asSubclass(Fragment::class.java), null)
                    .addToBackStack(null).commit()
            }
            phone.waitUntil(0.5)
            print(line)
        }
        phone.close()
    }

    private fun print(step: String) {
        println("=== $step")
        // Drains every recorded activity start and prints each action until none are left.
        while (true) println("opened: " + (shadowOf(phone.app).nextStartedActivity ?: break).action)
        for (root in phone.windows()) {
            val params = root.layoutParams as? WindowManager.LayoutParams
            println("-- window ${params?.title?.takeIf { it.isNotEmpty() } ?: root.javaClass.simpleName} (type ${params?.type})")
            texts(root)
        }
    }

    private fun texts(view: View) {
        if (!view.isShown) return
        // Example: a TextView with id btn_run and text Run prints "  btn_run: Run"; an empty
        // TextView with no id prints nothing.
        val name = if (view.id > 0) view.resources.getResourceEntryName(view.id) + ": " else ""
        // Groups recurse into their children, texts print with a mark when disabled, and images
        // print the resource they were created from, when known.
        when (view) {
            is ViewGroup -> for (i in 0 until view.childCount) texts(view.getChildAt(i))
            is TextView -> if (view.text.isNotEmpty() || name.isNotEmpty())
                println("  $name${view.text}${if (view.isEnabled) "" else " (disabled)"}")
            is ImageView -> shadowOf(view.drawable)?.createdFromResId?.takeIf { it > 0 }
                ?.let { println("  $name[${view.resources.getResourceEntryName(it)}]") }
        }
    }
}
