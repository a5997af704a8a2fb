package loader;

import app.ui.StreamCatalog;
import app.ui.StreamItem;
import app.ui.UiUtils;
import app.ui.ViewUpdateTask;

import com.pelmefen.app.LiveActivity;

import java.util.ArrayList;

/**
 * Picks where the live screen lands, off the UI thread, from the "liveReturn" setting: 0 the
 * channel and category left last, 1 all channels, 2 favourites. ViewUpdateTask applies it.
 */
public final class ChannelLoadTask implements Runnable {
    public final LiveActivity activity;
    public final StreamCatalog catalog;
    public final int returnMode;
    public final int kind;

    public ChannelLoadTask(LiveActivity activity, StreamCatalog catalog, int returnMode, int kind) {
        this.activity = activity;
        this.catalog = catalog;
        this.returnMode = returnMode;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // The player's return point comes first, then the last channel watched.
        StreamItem channel = UiUtils.returnStreamId >= 0 ? catalog.index.findItem(UiUtils.returnStreamId)
                : UiUtils.getLastWatched(activity, catalog);
        String category = UiUtils.returnCategory != null ? UiUtils.returnCategory
                : UiUtils.getLastCategory(activity, catalog.playlistId);
        // The return point is used once.
        UiUtils.returnCategory = null;
        UiUtils.returnStreamId = -1;
        if (returnMode == 1 || category == null) {
            category = "all";
        } else if (returnMode == 2) {
            category = "fav";
        }
        ArrayList<StreamItem> items = catalog.itemsFor(category);
        // -1 when the channel is not in the list: the list then starts at the top.
        int index = -1;
        for (int i = 0; channel != null && i < items.size(); i++) {
            if (items.get(i).id == channel.id) {
                index = i;
                break;
            }
        }
        activity.postToMain(new ViewUpdateTask(activity, category, items, index, channel));
    }
}
