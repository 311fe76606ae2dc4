/*
 * A horizontal row holding one input field, added at construction; width 0 with weight 1 makes it
 * fill the free width, and refresh refocuses it before a redraw.
 */
package widget

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout

/** A command line whose input field FirstFragmentClickListener (kind 2) clears. */
class TerminalView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val inputField: EditText? = EditText(context).also { addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }

    /** Redraws the view and puts the cursor back into the input field. */
    fun refresh() {
        inputField?.requestFocus()
        invalidate()
    }
}
