/*
 * Handles each key from a PIN pad: it edits the shared input buffer, redraws through onChanged,
 * and checks the typed PIN against the stored one. A match marks the shared flag as unlocked,
 * closes the dialog and runs onSuccess. Once unlocked, further keys are ignored.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;

import app.dispatch.DispatchTask;
import com.pelmefen.app.SecureBaseActivity;

public final class PinPadConsumer implements java.util.function.Consumer {
    public final StringBuilder input;
    public final int pinLength;
    public final Runnable onSuccess;
    /**
     * A one-element array, so the unlock is visible to whoever holds the same array.
     */
    public final boolean[] unlocked;
    public final SecureBaseActivity activity;
    public final Runnable onChanged;
    public final AlertDialog dialog;

    public PinPadConsumer(SecureBaseActivity activity,
                   boolean[] unlocked,
                   StringBuilder input,
                   DispatchTask onChanged,
                   int pinLength,
                   AlertDialog dialog,
                   Runnable onSuccess) {
        this.activity = activity;
        this.unlocked = unlocked;
        this.input = input;
        this.onChanged = onChanged;
        this.pinLength = pinLength;
        this.dialog = dialog;
        this.onSuccess = onSuccess;
    }

    @Override
    public void accept(java.lang.Object obj) {
        java.lang.String key = (java.lang.String) obj;
        activity.getClass();
        if (!unlocked[0]) {
            boolean isEnter = key.equals("ok");
            boolean isBackspace = key.equals("del");
            if (isBackspace) {
                if (input.length() > 0) {
                    input.setLength(input.length() - 1);
                }
            } else if (!isEnter) {
                // Input is capped at 8 characters, and extra digits are dropped.
                if (input.length() < 8) {
                    input.append(key);
                }
            }
            onChanged.run();
            int length = input.length();
            // A verdict of 0 means no check, 1 means a silent check and 2 means a check that
            // reports a miss. With pinLength 6, four digits give verdict 1: a match unlocks, a
            // miss stays silent. Six digits give verdict 2. Pressing ok on empty input gives
            // verdict 0.
            int verdict = (length == 0) ? 0
                    : (isEnter || length >= 8) ? 2
                    : (length >= 4 && pinLength > 0 && length >= pinLength) ? 2
                    : (length >= 4) ? 1
                    : 0;
            if (verdict != 0) {
                String entered = input.toString();
                // The stored value is compared case-insensitively with the SHA-256 hex of "pin|",
                // the device id, "|" and the typed PIN.
                String pinHash = activity.getApplicationContext().getSharedPreferences("amore2", Context.MODE_PRIVATE)
                        .getString("pinHash", "");
                // A stored hash takes precedence over the plain PIN preference
                boolean matches = !pinHash.isEmpty()
                        ? pinHash.equalsIgnoreCase(LicenceSync.sha256Hex("pin|" + LicenceSync.getDeviceId(activity) + "|" + entered))
                        : entered.equals(AppState.getPrefs(activity).getString("pin", "0000"));
                if (matches) {
                    unlocked[0] = true;
                    dialog.dismiss();
                    onSuccess.run();
                } else if (verdict == 2) {
                    // A wrong PIN is reported only at verdict 2; the buffer is then cleared and
                    // the pad redrawn.
                    activity.showToast("Wrong PIN");
                    input.setLength(0);
                    onChanged.run();
                }
            }
        }
    }
}
