/*
 * Handles a tap on an item in the continue list. The mode fixed at construction chooses between
 * asking the host activity to open a detail page and playing the item from the cached catalog of
 * the host's current playlist.
 */
package app.ui;

import android.view.View;

import com.pelmefen.app.ContinueActivity;

public final class ContinueClickListener implements View.OnClickListener {
    public final int mode;          // 0 and 1 open a detail page, anything else plays the item
    public final ContinueActivity host;
    public final StreamItem item;

    public ContinueClickListener(ContinueActivity host, StreamItem item, int mode) {
        this.mode = mode; this.host = host; this.item = item;
    }

    @Override public final void onClick(View view) {
        StreamItem streamItem = item;
        ContinueActivity activity = host;
        switch (mode) {
            // The detail argument is not the mode itself: mode 0 passes 2 and mode 1 passes 1.
            case 0: activity.openDetail(2, streamItem); return;
            case 1: activity.openDetail(1, streamItem); return;
            default: {
                // Playback is skipped without notice for an item the cached catalog reports as
                // locked.
                boolean locked = StreamCatalog.getCached(activity, activity.playlistId, 0)
                        .isLockedItem(streamItem);
                if (!locked) UiUtils.playLiveChannel(activity, activity.playlistId, "recent", streamItem);
                return;
            }
        }
    }
}
