/*
 * Delivers a loaded item list to the VOD screen, but only if its category is still the selected
 * one. It then replaces allItems and refreshes the list. When shouldRefresh is set, it posts
 * VodActivityTask mode 4 to the poster grid, which focuses the first poster or the category list.
 */
package app.ui;

import com.pelmefen.app.VodActivity;

import java.util.ArrayList;
import java.util.List;

public final class RefreshListTask implements Runnable {
    public final VodActivity activity;
    public final String expectedKey;
    public final List list;
    public final boolean shouldRefresh;

    public RefreshListTask(VodActivity activity, String key, ArrayList list, boolean shouldRefresh) {
        this.activity = activity;
        this.expectedKey = key;
        this.list = list;
        this.shouldRefresh = shouldRefresh;
    }

    @Override
    public final void run() {
        VodActivity activity = this.activity;
        String selected = activity.selectedCategory;
        String key = this.expectedKey;
        // A result for a category the user has already left is dropped, so a slow load cannot
        // overwrite a newer list. A null selectedCategory also drops the result.
        if (!key.equals(selected)) {
            return;
        }
        activity.allItems = (ArrayList) this.list;
        activity.refreshList();
        if (this.shouldRefresh) {
            activity.posterGrid.post(new VodActivityTask(activity, 4));
        }
    }
}
