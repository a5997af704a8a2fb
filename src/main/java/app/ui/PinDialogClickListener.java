/*
 * Handles a click in a dialog by dismissing it and then starting a playback action, asking for a
 * PIN first when AppState.canWatchProgramme refuses the item for this profile. In mode 0, action
 * must be a Runnable and runs as given. Any other mode treats action as an EpgProgram and wraps it
 * in a TaskRunnable first. The dialog is always dismissed before either path.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import app.iptv.EpgProgram;

import com.pelmefen.app.SecureBaseActivity;

public final class PinDialogClickListener implements View.OnClickListener {

    public final int mode;
    public final Dialog dialog;
    public final SecureBaseActivity activity;
    public final StreamCatalog profile;
    public final StreamItem item;
    public final Object action;

    public PinDialogClickListener(Dialog dialog, SecureBaseActivity activity, StreamCatalog profile, StreamItem item, Object action, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.activity = activity;
        this.profile = profile;
        this.item = item;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.dialog.dismiss();
                if (AppState.canWatchProgramme(this.profile, this.item)) {
                    ((Runnable) this.action).run();
                    break;
                } else {
                    // When the PIN is required, the same runnable is handed to the callback for
                    // running once the PIN dialog is done.
                    this.activity.showPinDialog("Enter PIN", new PinDialogCallback(this.item, (Runnable) this.action, 0), null);
                    break;
                }
            default:
                this.dialog.dismiss();
                Runnable action = new TaskRunnable(this.activity, this.profile, this.item, (EpgProgram) this.action, 3);
                if (AppState.canWatchProgramme(this.profile, this.item)) {
                    action.run();
                    break;
                } else {
                    this.activity.showPinDialog("Enter PIN", new PinDialogCallback(this.item, action, 0), null);
                    break;
                }
        }
    }
}
