/*
 * Reacts to choices in the playlist dialogs. With action 0, the button index picks one of four
 * steps: switch, reload, edit, or open a delete confirmation. The confirmation's Delete button
 * creates a second listener with action 1. Any other action deletes the playlist and drops its
 * cached catalog. It clears the active selection if it pointed there, reloads the list, and
 * returns to the start screen once no playlists remain.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelmefen.app.AddPlaylistActivity;
import com.pelmefen.app.LoadingActivity;
import com.pelmefen.app.PlaylistsActivity;
import com.pelmefen.app.StartActivity;

public final class PlaylistDialogListener implements DialogInterface.OnClickListener {
    public final int action;        // 0=manage dialog, otherwise delete confirm
    public final PlaylistsActivity activity;
    public final Playlist playlist;

    public PlaylistDialogListener(PlaylistsActivity activity, Playlist playlist, int action) {
        this.action = action; this.activity = activity; this.playlist = playlist;
    }

    @Override public final void onClick(DialogInterface dialog, int id) {
        if (action == 0) { switch (id) {
            case 0:
                // Switching marks the playlist active and resets AppState before relaunching the
                // start screen. Case 1 also marks it active but leaves AppState alone and passes
                // the id to the loading screen.
                activity.prefs.edit().putLong("active", playlist.id).apply();
                AppState.loaded = false;
                AppState.cached = null;
                StartActivity.launch(activity);
                break;
            case 1:
                activity.prefs.edit().putLong("active", playlist.id).apply();
                Intent loading = new Intent(activity, LoadingActivity.class);
                loading.putExtra("pid", playlist.id);
                activity.startActivity(loading);
                break;
            case 2:
                Intent edit = new Intent(activity, AddPlaylistActivity.class);
                edit.putExtra("id", playlist.id);
                activity.startActivity(edit);
                break;
            case 3: {
                String linkId = playlist.remoteId;
                // The extra note is added only when the playlist has a non-empty remoteId, and it
                // warns that deleting here affects this device only.
                activity.createDialogBuilder()
                        .setMessage("Delete " + playlist.name + "?" + (linkId != null && !linkId.isEmpty()
                                ? "\n\nIt will be removed from this device only. To remove it everywhere, delete it at lumenapp.example/manage."
                                : ""))
                        .setPositiveButton("Delete", new PlaylistDialogListener(activity, playlist, 1))
                        .setNegativeButton("Cancel", null)
                        .show();
                break;
            }
        }
    } else {
        String linkId = playlist.remoteId;
        if (linkId != null && !linkId.isEmpty()) {
            // Remember the linked playlist as hidden, keyed by its server fingerprint when known.
            SharedPreferences shared = activity.getApplicationContext()
                    .getSharedPreferences("amore2", Context.MODE_PRIVATE);
            String fingerprint = shared.getString("srvfp:" + playlist.remoteId, "");
            // Stores the fingerprint saved under srvfp: if there is one, otherwise "?", so a
            // hidden entry exists either way. commit writes it synchronously before the delete
            // below.
            shared.edit().putString("hidden:" + playlist.remoteId, !fingerprint.isEmpty() ? fingerprint : "?").commit();
        }
        activity.appSession.deletePlaylist(playlist.id);
        StreamCatalog.invalidate(playlist.id);
        // The active key is removed only when it holds this playlist's id, so a different
        // selection stays intact.
        if (activity.prefs.getLong("active", -1L) == playlist.id) {
            activity.prefs.edit().remove("active").apply();
        }
        activity.playlists = activity.appSession.getPlaylists();
        activity.adapter.notifyDataSetChanged();
        if (activity.playlists.isEmpty()) {
            StartActivity.launch(activity);
        }
    }
    }
}
