// Stand-in for androidx.viewbinding's ViewBindings, which no registry serves:
// findChildViewById(rootView, id) finds a child view of a binding's root by id.
package androidx.viewbinding

import android.view.View

object ViewBindings {
    /**
     * This can return rootView itself, whereas androidx searches only its children.
     */
    @JvmStatic
    fun <T : View> findChildViewById(rootView: View, id: Int): T? = rootView.findViewById(id)
}
