/*
 * Turns a click on the recordings action dialog into play, stop or delete. The action array must
 * list the same items in the same order as the dialog, with "stop" present only when stopEnabled
 * is true. Example: with stopEnabled false, index 1 is "del". A delete is followed by a refresh
 * task run in the background.
 */
package app.ui;

import android.content.DialogInterface;

import app.dispatch.PlaylistRefresher;

import com.pelmefen.app.RecordingsActivity;
import com.pelmefen.app.SecureBaseActivity;

public final class RecordingActionListener implements DialogInterface.OnClickListener {
    public final RecordingsActivity activity;
    public final boolean stopEnabled;
    public final int position;
    public final String path;

    public RecordingActionListener(RecordingsActivity activity, boolean stopEnabled, int position, String path) {
        this.activity = activity;
        this.stopEnabled = stopEnabled;
        this.position = position;
        this.path = path;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        RecordingsActivity activity = this.activity;
        String[] actions = stopEnabled
            ? new String[]{"play", "stop", "del"}
            : new String[]{"play", "del"};
        // Index into the chosen array; an index past its end throws, so the dialog must not offer
        // more items than the array has.
        String action = actions[which];

        if (action.equals("play")) {
            activity.playRecording(position);
        } else if (action.equals("stop")) {
            AppState.stopOrCancel(activity, path);
        } else {
            AppState.deleteRecording(activity, path);
            SecureBaseActivity.runInBackground(new PlaylistRefresher(13, activity));
        }
    }
}
