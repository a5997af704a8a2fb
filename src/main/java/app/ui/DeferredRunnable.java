/*
 * Runs one of several actions on a LiveActivity, chosen by type, such as reselecting a pending
 * channel or category, moving focus, or showing loading messages. Types 1, 3 and 8 gather catalog,
 * category or favourite data and send the result back through postToMain wrapped in an ActionTask
 * or PlaybackRunnable. Type 1 posts an error task instead when any step of its load fails. Type 7
 * retries a stalled stream once with the alternate segment URL.
 */
package app.ui;

import com.pelmefen.app.LiveActivity;

import app.dispatch.ActionTask;
import app.dispatch.PlaybackRunnable;

import java.util.ArrayList;
import java.util.HashSet;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

public final class DeferredRunnable implements Runnable {
    public final int type;
    public final LiveActivity activity;

    public DeferredRunnable(LiveActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                LiveActivity activity = this.activity;
                // Selects the pending channel only when one was recorded; otherwise does nothing.
                StreamItem item = activity.pendingChannel;
                if (item != null) {
                    activity.selectChannel(item);
                    return;
                }
                return;

            case 1:
                LiveActivity activity2 = this.activity;
                StreamCatalog catalog;
                ArrayList<Category> cats;
                ArrayList<StreamItem> items;
                HashSet<Long> favs;
                try {
                    // All four loads share one try, so a failure posts only the error task (code
                    // 14) and no partial result.
                    catalog = StreamCatalog.getCached(activity2, activity2.playlistId, 0);
                    cats = catalog.buildCategories();
                    items = catalog.itemsFor(activity2.currentCategory);
                    // Favourites are copied into a set for membership checks; kind 0 is used here,
                    // the same as for the catalog.
                    favs = new HashSet<>(activity2.appSession.getFavorites(activity2.playlistId, 0));
                } catch (Throwable t) {
                    activity2.postToMain(new ActionTask(activity2, t, 14));
                    return;
                }
                activity2.postToMain(new PlaybackRunnable(activity2, catalog, cats, items, favs, 2));
                return;

            case 2:
                // A null catalog means the channels are not loaded yet.
                if (this.activity.catalog == null) {
                    this.activity.headerText.setText("Still loading channels\u2026");
                }
                return;

            case 3:
                // Assumes the catalog is already loaded.
                ArrayList<Category> categories = this.activity.catalog.buildCategories();
                this.activity.postToMain(new ActionTask(this.activity, categories, 15));
                return;

            case 4:
                this.activity.showRetry("Still loading channels");
                return;

            case 5:
                // Moves focus to the first row of the channel list.
                AppState.focusPosition(this.activity.channelRecycler, 0);
                return;

            case 6:
                LiveActivity activity3 = this.activity;
                String saved = activity3.pendingCategory;
                // Reselects the saved category only when it differs from the current one, so the
                // current list is not reloaded for nothing.
                if (saved != null && !saved.equals(activity3.currentCategory)) {
                    activity3.selectCategory(activity3.pendingCategory, false);
                    return;
                }
                return;

            case 7:
                ExoPlayer player = this.activity.player;
                // Switches to the alternate segment URL at most once, because triedOtherFormat is set
                // before the restart and fails this check on later runs. When no alternate URL
                // exists, nothing changes.
                if (player != null && !this.activity.triedOtherFormat && this.activity.currentUrl != null && player.getPlaybackState() != Player.STATE_READY) {
                    String toggled = UiUtils.toggleSegmentUrl(this.activity.currentUrl);
                    if (toggled != null) {
                        this.activity.triedOtherFormat = true;
                        this.activity.currentUrl = toggled;
                        player.setMediaItem(UiUtils.buildMediaItem(toggled, true));
                        player.prepare();
                        player.setPlayWhenReady(true);
                        return;
                    }
                    return;
                }
                return;

            case 8:
                LiveActivity activity4 = this.activity;
                // Rereads favourites for kind 0 and posts them with code 13.
                HashSet<Long> refreshed = new HashSet<>(activity4.appSession.getFavorites(activity4.playlistId, 0));
                activity4.postToMain(new ActionTask(activity4, refreshed, 13));
                return;

            default:
                ClippedRecyclerView recycler;
                int position;
                // Focuses the channel list at its saved index when it has items, otherwise the
                // category list at its saved index.
                if (this.activity.channelAdapter == null || this.activity.channelAdapter.items.size() <= 0) {
                    recycler = this.activity.categoryRecycler;
                    position = this.activity.focusedCategoryIndex;
                } else {
                    recycler = this.activity.channelRecycler;
                    position = this.activity.focusedChannelIndex;
                }
                AppState.focusPosition(recycler, position);
                return;
        }
    }
}
