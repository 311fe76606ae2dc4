/*
 * Click listener whose kind picks the target's type and action: a shared boolean flag to raise, or
 * the fragment whose development settings to open.
 */
package listeners

import android.view.View
import app.soldaria.connect.views.FirstFragment
import kotlin.jvm.internal.Ref

internal class DialogClickListener(private val target: Any, private val kind: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val wirelessDebuggingEnabled: Ref.BooleanRef =
                    target as Ref.BooleanRef
                // The flag is shared by reference, so whoever holds it sees the change.
                wirelessDebuggingEnabled.element = true
            }
            else -> {
                val frag = target as FirstFragment
                frag.openDevelopmentSettings()
            }
        }
    }
}
