/*
 * Runs one of two settings actions. Mode 0 opens the parental-control menu, whose last item reads
 * "Re-lock now" or "Unlock for this session" depending on AppState.uiForced. Any other mode turns
 * the kids profile off and confirms with a toast.
 */
package app.ui;

import com.pelmefen.app.SecureBaseActivity;
import com.pelmefen.app.SettingsActivity;

public final class SettingsRunnable implements Runnable {
    public final SettingsActivity activity;
    public final int mode;

    public SettingsRunnable(SettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                SettingsActivity activity = this.activity;
                // SettingsDialogListener with code 2 receives the tapped index, so the order of
                // these five items sets what each tap does.
                activity.createDialogBuilder().setTitle("Parental control").setItems(new String[]{"Change PIN", "Lock / unlock Live categories", "Lock / unlock Movie categories", "Lock / unlock Series categories", AppState.uiForced ? "Re-lock now" : "Unlock for this session"}, new SettingsDialogListener(activity, 2)).show();
                return;
            default:
                SecureBaseActivity base = this.activity;
                // The change is saved with apply(), and the toast is shown without waiting for the
                // write to finish.
                base.prefs.edit().putBoolean("kids", false).apply();
                base.showToast("Kids profile OFF");
                return;
        }
    }
}
