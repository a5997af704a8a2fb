/*
 * Handles the three buttons of the playlist-load failure dialog, chosen by mode: 0 retries the
 * load, 1 opens the playlist editor with the same playlist id, and any other mode goes to the
 * playlists list. Modes 1 and above finish the loading screen right after starting the next one.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import app.dispatch.ActionTask;
import com.pelmefen.app.AddPlaylistActivity;
import com.pelmefen.app.LoadingActivity;
import com.pelmefen.app.PlaylistsActivity;
import com.pelmefen.app.SecureBaseActivity;

public final class LoadingDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final LoadingActivity activity;

    public LoadingDialogListener(LoadingActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                LoadingActivity activity = this.activity;
                Playlist playlist = activity.appSession.getPlaylist(activity.playlistId);
                // If the playlist no longer exists, there is nothing to retry, so the screen
                // closes.
                if (playlist == null) {
                    activity.finish();
                } else {
                    // loading is set before the background load starts.
                    activity.loading = true;
                    SecureBaseActivity.runInBackground(new ActionTask(activity, playlist, 20));
                }
                return;
            case 1:
                LoadingActivity activity2 = this.activity;
                activity2.getClass();
                // Passes the current playlist id to the editor under "id".
                activity2.startActivity(new Intent(activity2, AddPlaylistActivity.class).putExtra("id", activity2.playlistId));
                activity2.finish();
                return;
            default:
                LoadingActivity activity3 = this.activity;
                activity3.getClass();
                // No extras are passed, so the list opens in its default state.
                activity3.startActivity(new Intent(activity3, PlaylistsActivity.class));
                activity3.finish();
                return;
        }
    }
}
