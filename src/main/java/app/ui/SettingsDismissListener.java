/*
 * Hides the soft keyboard through the settings activity whenever the dialog it is attached to is
 * dismissed, however that happens.
 */
package app.ui;

import android.content.DialogInterface;

import com.pelmefen.app.SettingsActivity;

public final class SettingsDismissListener implements DialogInterface.OnDismissListener {
    public final SettingsActivity activity;

    public SettingsDismissListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.hideKeyboard();
    }
}
