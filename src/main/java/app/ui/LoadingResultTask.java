package app.ui;

import android.content.Intent;

import com.pelmefen.app.HomeActivity;
import com.pelmefen.app.LoadingActivity;

/**
 * Mode 0 is success, where a non-null message holds warnings; any other mode shows the failure
 * dialog with the message as its error text.
 */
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
        LoadingActivity loadingActivity = this.activity;
        String str = this.message;
        switch (this.mode) {
            case 0:
                int i = LoadingActivity.NO_EXTRA;
                if (str != null) {
                    loadingActivity.showToast("Loaded with warnings:\n" + str);
                }
                // 268468224 is FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK, so Home replaces
                // the whole back stack.
                loadingActivity.startActivity(new Intent(loadingActivity, HomeActivity.class).addFlags(268468224));
                loadingActivity.finish();
                return;
            default:
                int i2 = LoadingActivity.NO_EXTRA;
                // Not cancelable, so the user has to choose one of the three buttons.
                loadingActivity.createDialogBuilder().setTitle("Could not load playlist").setMessage(str + "\n\nCheck the server address, username and password, and that your subscription is active.").setPositiveButton("Retry", new LoadingDialogListener(loadingActivity, 0)).setNeutralButton("Edit playlist", new LoadingDialogListener(loadingActivity, 1)).setNegativeButton("Playlists", new LoadingDialogListener(loadingActivity, 2)).setCancelable(false).show();
                return;
        }
    }
}
