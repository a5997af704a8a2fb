/*
 * Callbacks for a playlist load error and for playlist changes.
 */
package app.playlist;

import F.LoadErrorInfo;

import android.net.Uri;

public interface PlaylistEventListener {
    boolean onPlaylistError(Uri uri, LoadErrorInfo errorInfo, boolean forceRetry);

    void onPlaylistChanged();
}
