package app.soldaria.connect.views;

import O0.b_2;

import android.app.Activity;

import androidx.appcompat.app.AlertController;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;
import androidx.preference.SwitchPreferenceCompat;

import app.soldaria.connect.R;

import callbacks.LambdaCallback;

import java.util.Objects;

public final class SettingsFragment extends PreferenceFragmentCompat {
    @Override
    public final void a0(String str) {
        b0(str);
        Preference preference = (ListPreference) findPreference(getString(R.string.pref_key_auto_connect));
        if (preference != null) {
            preference.e = new LambdaCallback(26);
        }
    }

    @Override
    public final boolean onPreferenceTreeClick(Preference preference) {
        // Preferences are matched by key, so this key must stay equal to the string resource.
        if (Objects.equals(preference.l, getString(R.string.pref_key_close_app))) {
            Activity activity = l();
            if (activity != null) {
                activity.finishAffinity();
            }
            // All activities in the task are finished first, then the process exits. The throw
            // below is never reached and only ends the branch.
            System.exit(0);
            throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
        }
        // Plain preferences show their title and summary in a dialog
        if (!(preference instanceof SwitchPreference) && !(preference instanceof SwitchPreferenceCompat) && !(preference instanceof EditTextPreference) && !(preference instanceof ListPreference)) {
            b_2 dialogBuilder = new b_2(U());
            AlertController.AlertParams params = dialogBuilder.a;
            params.e = preference.h;
            params.g = preference.g();
            dialogBuilder.a().show();
        }
        // The default handling still runs for every preference, including ones that just showed a
        // dialog.
        return super.onPreferenceTreeClick(preference);
    }
}
