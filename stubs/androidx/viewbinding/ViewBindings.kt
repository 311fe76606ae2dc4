// Stand-in for an obfuscated member of androidx.viewbinding that no registry serves:
// a(id, view) finds a child view of a binding's root by id.
package androidx.viewbinding

import android.view.View

object ViewBindings {
    @JvmStatic
    fun <T : View> a(id: Int, rootView: View): T? = rootView.findViewById(id)
}
