/*
 * Loads the preference screen from XML and attaches a change listener to the auto-connect
 * preference when it exists. Clicks on the close-app preference finish every activity in the task
 * and end the process, while other plain preferences show their title and summary in a dialog
 * before default handling runs.
 */
package app.soldaria.connect.views;

import android.app.Activity;
import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;
import androidx.preference.SwitchPreferenceCompat;

import app.soldaria.connect.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import callbacks.LambdaCallback;

import java.util.Objects;

public final class SettingsFragment extends PreferenceFragmentCompat {
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
        // findPreference returns null when the key is not in the XML, in which case no listener is
        // set.
        Preference preference = findPreference(getString(R.string.pref_key_auto_connect));
        if (preference != null) {
            preference.setOnPreferenceChangeListener(new LambdaCallback(26));
        }
    }

    @Override
    public final boolean onPreferenceTreeClick(Preference preference) {
        if (Objects.equals(preference.getKey(), getString(R.string.pref_key_close_app))) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finishAffinity();
            }
            // System.exit does not return, so the throw after it runs only if the process somehow
            // keeps going.
            System.exit(0);
            throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
        }
        // Plain preferences show their title and summary in a dialog
        if (!(preference instanceof SwitchPreference) && !(preference instanceof SwitchPreferenceCompat) && !(preference instanceof EditTextPreference) && !(preference instanceof ListPreference)) {
            MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(requireContext());
            dialogBuilder.setTitle(preference.getTitle());
            dialogBuilder.setMessage(preference.getSummary());
            dialogBuilder.create().show();
        }
        // Still called after the dialog, so the default click handling and its return value are
        // kept for every type.
        return super.onPreferenceTreeClick(preference);
    }
}
