package app.ui;

import android.content.Context;
import android.content.Intent;

import com.pelmefen.app.DetailActivity;
import com.pelmefen.app.SearchActivity;

/**
 * Two roles in one class. Built from a SearchActivity, onResult opens the detail screen (mode 0)
 * or toggles a favourite (other modes). Built with the second constructor, mode is 2 and g
 * forwards kind, target and items.
 */
public final class SearchCallback implements IntCallback, v.i_2 {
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

    public SearchCallback(int kind, s.P_2 target, s.P_2 items) {
        mode = 2;
        this.kind = kind;
        this.target = target;
        this.items = items;
    }

    @Override
    public void onResult(int index) {
        Object items = this.items;
        Object target = this.target;
        switch (mode) {
            case 0:
                int noPosition = SearchActivity.NO_POSITION;
                Context context = (SearchActivity) target;
                // index must be a valid position in the items list that was passed to the
                // constructor.
                context.startActivity(new Intent(context, DetailActivity.class).putExtra("kind", kind).putExtra("sid", ((StreamItem) ((java.util.List) items).get(index)).id));
                return;
            default:
                int noPosition2 = SearchActivity.NO_POSITION;
                SearchActivity activity = (SearchActivity) target;
                PlaylistDb db = activity.appSession;
                long accountId = activity.accountId;
                long id = ((StreamItem) ((java.util.List) items).get(index)).id;
                activity.showToast(db.toggleFavorite(kind, accountId, id) ? "Added to Favourites" : "Removed from Favourites");
                // In the favourites view the search runs again, so the list matches the toggled
                // state.
                if (activity.favourites) {
                    activity.performSearch();
                    return;
                }
                return;
        }
    }

    @Override
    public void g(Object o) {
        // This expects target and items to come from the second constructor. Objects of any other
        // type fail the casts.
        s.O_2 listener = (s.O_2) o;
        s.P_2 target = (s.P_2) this.target;
        s.P_2 items = (s.P_2) this.items;
        listener.J(kind, target, items);
    }
}
