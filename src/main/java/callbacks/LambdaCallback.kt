/*
 * Mirrors a choice in a settings list into a boolean preference, then accepts the change.
 */
package callbacks

import androidx.preference.Preference
import androidx.preference.PreferenceManager
import app.soldaria.connect.R

/**
 * Change listeners of the settings screen. Kind 26, the auto-connect list, sets the boolean
 * auto_connect preference that FirstFragment reads; the list keeps its own value under its key.
 */
class LambdaCallback(private val kind: Int) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        if (kind == 26) {
            val context = preference.context
            // Only the string "true" gives true; "false", null or any other value stores false.
            // Returning true lets the list save its own value as well.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.auto_connect), newValue == "true").apply()
        }
        return true
    }
}
