/*
 * Dialog button handler that either saves the trimmed input as the API base (mode 0) or checks and
 * stores a PIN (any other mode), then shows the outcome in a toast.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.pelmefen.app.SecureBaseActivity;
import com.pelmefen.app.SettingsActivity;

/** Saves the API base URL (mode 0) or the PIN (other modes) from a dialog input. */
public final class SettingsInputListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final SettingsActivity activity;
    public final EditText input;

    public SettingsInputListener(SettingsActivity activity, EditText input, int mode) {
        this.mode = mode; this.activity = activity; this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                final SharedPreferences sp = this.activity.prefs;
                final String raw = this.input.getText().toString().trim();
                sp.edit().putString("apiBase", raw).apply();
                // The toast shows the value that LicenceSync.getApiBase reads back, not the raw
                // text, so it reflects whatever that method derives from the saved setting.
                this.activity.showToast("API: ".concat(LicenceSync.getApiBase(this.activity)));
                break;
            }
            default: {
                final SecureBaseActivity base = this.activity;
                // The PIN is not trimmed, so input such as " 1234" fails the check below.
                final String pinValue = this.input.getText().toString();
                String pinMsg;
                // matches requires the whole string to be 4 to 8 ASCII digits. "1234" and
                // "12345678" pass; "123" and "123456789" fail and leave the stored PIN unchanged.
                if (pinValue.matches("\\d{4,8}")) { base.prefs.edit().putString("pin", pinValue).apply(); pinMsg = "PIN changed"; }
                else pinMsg = "PIN must be 4–8 digits";
                base.showToast(pinMsg);
                break;
            }
        }
    }
}
