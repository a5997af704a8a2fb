/*
 * Reports how a playlist load ended on the loading screen. Mode 0 is success, optionally with
 * warnings, and moves to Home. Any other mode shows an error dialog that cannot be cancelled,
 * offering Retry, Edit playlist or Playlists, handled by LoadingDialogListener modes 0, 1 and 2.
 */
package app.ui;

import android.content.Intent;

import com.pelmefen.app.HomeActivity;
import com.pelmefen.app.LoadingActivity;

public final class LoadingResultTask implements Runnable {

    public final int mode;
    public final LoadingActivity activity;
    public final String message;

    public LoadingResultTask(LoadingActivity activity, String message, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        LoadingActivity activity = this.activity;
        String message = this.message;
        switch (this.mode) {
            case 0:
                // A null message means a clean load, so no toast is shown.
                if (message != null) {
                    activity.showToast("Loaded with warnings:\n" + message);
                }
                // FLAG_ACTIVITY_NEW_TASK with FLAG_ACTIVITY_CLEAR_TASK makes Home replace
                // the whole back stack.
                activity.startActivity(new Intent(activity, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                activity.finish();
                return;
            default:
                // setCancelable(false) means back or an outside tap cannot dismiss the dialog, so
                // one of the three buttons must be chosen.
                activity.createDialogBuilder().setTitle("Could not load playlist").setMessage(message + "\n\nCheck the server address, username and password, and that your subscription is active.").setPositiveButton("Retry", new LoadingDialogListener(activity, 0)).setNeutralButton("Edit playlist", new LoadingDialogListener(activity, 1)).setNegativeButton("Playlists", new LoadingDialogListener(activity, 2)).setCancelable(false).show();
                return;
        }
    }
}
