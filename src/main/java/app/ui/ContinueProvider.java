package app.ui;

import android.content.Context;

/**
 * Keeps Continue watching in step with a freshly loaded playlist.
 */
public abstract class ContinueProvider {
    /**
     * Drops the history rows of live channels, movies and series (kinds 0-2) that the reload
     * removed from the playlist. Episode rows (kind 3) are not in the items table and stay.
     */
    public static void refresh(Context context, long playlistId) {
        AppSession.getInstance(context).getWritableDatabase().delete("hist",
                "pid=? AND kind<3 AND NOT EXISTS (SELECT 1 FROM items i WHERE i.pid=hist.pid AND i.kind=hist.kind AND i.sid=hist.sid)",
                new String[]{"" + playlistId});
    }
}
