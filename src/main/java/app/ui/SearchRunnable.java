/*
 * Runs one of three search-screen jobs chosen by mode: focus the first result, call performSearch,
 * or focus searchInput.
 */
package app.ui;

import app.dispatch.PlaylistRefresher;

import com.pelmefen.app.SearchActivity;

public final class SearchRunnable implements Runnable {
    public final int mode;
    public final SearchActivity activity;
    public SearchRunnable(SearchActivity activity, int mode) { this.mode = mode; this.activity = activity; }
    @Override
    public final void run() {
        switch (mode) {
            case 0: AppState.focusPosition(activity.resultsList, 0); break;
            case 1: activity.performSearch(); break;
            default:
                // The PlaylistRefresher is posted to the view's queue, so it runs after the focus
                // request, not within it.
                android.view.View v = activity.searchInput; v.requestFocus(); v.post(new PlaylistRefresher(14, v)); break;
        }
    }
}
