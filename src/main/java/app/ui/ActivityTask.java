/*
 * Loads a category's items off the main thread and then applies them on it. Mode 0 reads a live
 * category's channels from the catalog and posts a mode 1 task to the main thread. That task swaps
 * the channel adapter's list, scrolls to the top and refreshes the header. Any other mode does the
 * same lookup for a VodActivity and hands the items to a RefreshListTask.
 */
package app.ui;

import com.pelmefen.app.LiveActivity;
import com.pelmefen.app.SecureBaseActivity;
import com.pelmefen.app.VodActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class ActivityTask implements Runnable {
    public final int mode;
    public final SecureBaseActivity activity;
    public final Object payload;
    public final boolean focusFirst;
    public ActivityTask(SecureBaseActivity activity, Serializable payload, boolean focusFirst, int mode) {
        this.mode = mode;
        this.activity = activity; this.payload = payload; this.focusFirst = focusFirst;
    }

    @Override public void run() {
        switch (mode) {
            case 0: {
                LiveActivity liveActivity = (LiveActivity) activity; final String activeCat = (String) payload;
                // itemsFor builds a new list on each call, so the adapter never holds the
                // catalog's own lists.
                final ArrayList<StreamItem> channels = liveActivity.catalog.itemsFor(activeCat);
                liveActivity.postToMain(new ActivityTask(liveActivity, channels, focusFirst, 1));
                break;
            }
            case 1: {
                LiveActivity liveActivity = (LiveActivity) activity;
                List<StreamItem> channels = (List<StreamItem>) payload;
                liveActivity.channelAdapter.items = channels;
                liveActivity.channelAdapter.notifyDataSetChanged();
                liveActivity.channelRecycler.scrollToPosition(0);
                // Index 0 matches the scroll to the top above.
                liveActivity.focusedChannelIndex = 0;
                liveActivity.updateHeader(channels.size());
                // The focus step is queued on the recycler so it runs after this update. It is
                // skipped for an empty list, which has no row to focus.
                if (focusFirst && !channels.isEmpty()) liveActivity.channelRecycler.post(new DeferredRunnable(liveActivity, 5));
                break;
            }
            default: {
                VodActivity vodActivity = (VodActivity) activity; String activeCat = (String) payload;
                final ArrayList<StreamItem> items = vodActivity.catalog.itemsFor(activeCat);
                vodActivity.postToMain(new RefreshListTask(vodActivity, activeCat, items, focusFirst));
                break;
            }
        }
    }

}
