/*
 * Dialog button handler that stores the inverse of the state captured at construction under
 * "safeOn" and toasts the new state, so enabled must be the value in force when the dialog opened.
 */
package app.ui;

import android.content.DialogInterface;

import com.pelmefen.app.SettingsActivity;

/** Toggles the safe switch preference and reports the new state. */
public final class SafeSwitchListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public final boolean enabled;

    public SafeSwitchListener(SettingsActivity activity, boolean enabled) {
        this.activity = activity; this.enabled = enabled;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final SettingsActivity base = this.activity;
        final boolean wasEnabled = this.enabled;
        // apply writes asynchronously. Example: a listener built with enabled true saves false and
        // toasts "Safe Switch off".
        base.prefs.edit().putBoolean("safeOn", !wasEnabled).apply();
        base.showToast("Safe Switch " + (wasEnabled ? "off" : "on"));
    }
}
