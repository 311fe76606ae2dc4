/*
 * Looks up the run button, command field, output scroll view, ad_text view and ad container once,
 * from an already inflated root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import app.soldaria.connect.R

/** View binding of first_fragment.xml. */
class FirstFragmentBinding(val root: View) {
    val btnRun: Button = root.findViewById(R.id.btn_run)
    val command: EditText = root.findViewById(R.id.command)
    val output: ScrollView = root.findViewById(R.id.output)
    val adText: TextView = root.findViewById(R.id.ad_text)
    val adViewContainer: FrameLayout = root.findViewById(R.id.ad_view_container)

    companion object {
        // Always inflates detached, so root is the layout itself, then adds it to parent only on
        // request; if any of the ids is absent, construction fails because its property is
        // non-null.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FirstFragmentBinding(inflater.inflate(R.layout.first_fragment, parent, false))
                .also { if (attachToParent) parent?.addView(it.root) }
    }
}
