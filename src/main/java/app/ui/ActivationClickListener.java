/*
 * Handles taps on the activation screen, with one class serving four actions chosen by the mode
 * given at construction. Mode 0 opens the management page in a browser. Mode 1 asks the activity
 * to recheck activation. Mode 2 opens the add-playlist screen. Any other mode goes on to the home
 * screen when it can, and otherwise shows a toast saying why it can't.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pelmefen.app.ActivationActivity;
import com.pelmefen.app.AddPlaylistActivity;

public final class ActivationClickListener implements View.OnClickListener {
    public final int mode;
    public final ActivationActivity activity;

    public ActivationClickListener(ActivationActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ActivationActivity activity = this.activity;
        switch (mode) {
            case 0: {
                // opens the management page, with the device's MAC when one is known
                String url;
                if (LicenceSync.hasMac(activity)) {
                    url = "https://tvapp.example/manage?mac=" + LicenceSync.getMac(activity);
                } else {
                    url = "https://tvapp.example/manage";
                }
                // startActivity throws when no installed app handles the VIEW intent, so the catch
                // shows the URL in a toast for the user to open by hand.
                try {
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } catch (Exception e) {
                    activity.showToast("Open " + url + " in a browser");
                }
                break;
            }
            case 1:
                // The label is changed before checkActivation is called, so the pending text is on
                // screen when the check starts.
                activity.statusText.setText("Checking\u2026");
                activity.checkActivation();
                break;
            case 2:
                activity.startActivity(new Intent(activity, AddPlaylistActivity.class).putExtra("first", true));
                break;
            default: {
                String message;
                // The checks run in priority order: an expired subscription is reported before a
                // failed verification, and only a verified, unexpired licence with at least one
                // playlist reaches the home screen.
                if (LicenceSync.isExpired(activity)) {
                    message = "Subscription expired. Renew at tvapp.example/manage";
                } else if (!LicenceSync.isVerified(activity)) {
                    message = "Couldn't verify your licence with the server. Check the internet connection and press Reload.";
                } else {
                    if (!activity.appSession.getPlaylists().isEmpty()) {
                        activity.openHome();
                        // Returns instead of breaking, so no toast follows the move to the home
                        // screen.
                        return;
                    }
                    message = "No playlist yet. Add one at tvapp.example/manage or on this device.";
                }
                activity.showToast(message);
                break;
            }
        }
    }
}
