/*
 * Click handler whose branch is fixed by the integer mode given at construction; the untyped
 * target is cast to the type each branch needs.
 */
package listeners

import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.navigation.fragment.findNavController
import app.soldaria.connect.R
import app.soldaria.connect.views.SecondFragment
import y1.t_2

// Mode 0 navigates back to the first screen; any other mode toggles password visibility.
class ButtonClickListener(
    private val target: Any,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                val fragment = target as SecondFragment
                fragment.findNavController().navigate(R.id.action_SecondFragment_to_FirstFragment)
            }
            else -> {
                // A target of another type throws ClassCastException here, as a non-SecondFragment
                // target does in mode 0.
                val input = target as t_2
                val textView = input.f ?: return
                // The selection end is saved before the transformation method is swapped and
                // restored after, so the cursor keeps its place; a negative value means there is
                // no selection, so it is not restored.
                val selectionEnd = textView.selectionEnd
                if (textView.transformationMethod is PasswordTransformationMethod) {
                    textView.transformationMethod = null
                } else {
                    textView.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                if (selectionEnd >= 0) {
                    textView.setSelection(selectionEnd)
                }
                input.q()
            }
        }
    }
}
