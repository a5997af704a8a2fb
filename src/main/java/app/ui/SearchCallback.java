/*
 * Maps a result index to the StreamItem at that position in the list captured at construction, so
 * the index must refer to that same list. The kind is passed through unchanged to the detail
 * screen or to the favourite toggle.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;

import com.pelmefen.app.DetailActivity;
import com.pelmefen.app.SearchActivity;

/**
 * Built from a SearchActivity, onResult opens the detail screen (mode 0) or toggles a favourite
 * (other modes).
 */
public final class SearchCallback implements Callback {
    public final Object target;
    public final Object items;
    public final int kind;
    public final int mode;

    public SearchCallback(SearchActivity activity, int kind, java.util.ArrayList items, int mode) {
        this.mode = mode;
        target = activity;
        this.kind = kind;
        this.items = items;
    }

    @Override
    public void onResult(int index) {
        Object items = this.items;
        Object target = this.target;
        switch (mode) {
            case 0:
                Context context = (SearchActivity) target;
                // The item's kind and id are passed to the detail screen as the "kind" and "sid"
                // extras.
                context.startActivity(new Intent(context, DetailActivity.class).putExtra("kind", kind).putExtra("sid", ((StreamItem) ((java.util.List) items).get(index)).id));
                return;
            default:
                SearchActivity activity = (SearchActivity) target;
                AppSession db = activity.appSession;
                long playlistId = activity.playlistId;
                long id = ((StreamItem) ((java.util.List) items).get(index)).id;
                // toggleFavorite returns whether the item is now a favourite, and that result
                // picks the toast.
                activity.showToast(db.toggleFavorite(kind, playlistId, id) ? "Added to Favourites" : "Removed from Favourites");
                // In favourites-only view the search runs again, so an item that was just removed
                // from favourites drops out of the results.
                if (activity.favoritesOnly) {
                    activity.performSearch();
                    return;
                }
                return;
        }
    }
}
