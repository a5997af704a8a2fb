package app.ui;

import com.pelmefen.app.LiveActivity;
import com.pelmefen.app.SecureBaseActivity;
import com.pelmefen.app.VodActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Mode 0 builds a live list and hands it to mode 1 through postToMain; mode 1 changes views and
 * expects to run where postToMain delivers it.
 */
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
                LiveActivity a = (LiveActivity) activity; final String activeCat = (String) payload;
                final ArrayList<StreamItem> list = a.playlist.itemsFor(activeCat);
                a.postToMain(new ActivityTask(a, list, focusFirst, 1));
                break;
            }
            case 1: {
                LiveActivity a = (LiveActivity) activity;
                List<StreamItem> names = (List<StreamItem>) payload;
                a.channelAdapter.items = names;
                a.channelAdapter.notifyDataSetChanged();
                // Scroll and focus both reset to the top whenever the list is replaced.
                a.channelRecycler.scrollToPosition(0);
                a.focusedChannelIndex = 0;
                a.updateHeader(names.size());
                // The first row is only focused when asked for and the list is not empty.
                if (focusFirst && !names.isEmpty()) a.channelRecycler.post(new DeferredRunnable(a, 5));
                break;
            }
            default: {
                VodActivity a = (VodActivity) activity; String activeCat = (String) payload;
                final ArrayList<StreamItem> streamItems = a.parentalStore.itemsFor(activeCat);
                // Any mode other than 0 and 1 expects a VodActivity and passes the category key
                // along with the list.
                a.postToMain(new RefreshListTask(a, activeCat, streamItems, focusFirst));
                break;
            }
        }
    }

}
