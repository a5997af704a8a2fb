/*
 * Handles list callbacks from the VOD screen, where mode picks the action for the given adapter
 * position. The actions are selecting a category, scheduling a delayed select when a category
 * gains focus, opening an item, or toggling an item as a favourite. Mode 1 shares pendingCategory
 * and pendingSelectTask with the activity, so rapid focus changes keep only the latest category.
 */
package app.ui;

import android.os.Handler;
import android.os.SystemClock;

import com.pelmefen.app.VodActivity;

import java.util.ArrayList;
import java.util.Set;

public final class ItemActionCallback implements Callback {
    public final int mode;
    public final VodActivity activity;

    public ItemActionCallback(VodActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onResult(int pos) {
        switch (mode) {
            case 0:
                this.activity.onCategorySelected(pos);
                return;

            case 1: {
                VodActivity activity = this.activity;
                activity.getClass();
                // a focused non-empty category is selected after a short delay, only right after a key press
                if (SystemClock.uptimeMillis() - activity.lastKeyTime <= 1000) {
                    // Categories with count 0 are never scheduled.
                    if (((Category) activity.categoryAdapter.items.get(pos)).count != 0) {
                        activity.pendingCategory = ((Category) activity.categoryAdapter.items.get(pos)).key;
                        Handler handler = activity.mainHandler;
                        VodActivityTask selectTask = activity.pendingSelectTask;
                        // Removing the task before posting it restarts the 400ms delay. Moving
                        // quickly across categories therefore selects only the one where focus
                        // stops.
                        handler.removeCallbacks(selectTask);
                        activity.mainHandler.postDelayed(selectTask, 400);
                    }
                }
                return;
            }

            case 2: {
                VodActivity activity = this.activity;
                StreamItem item = (StreamItem) activity.itemAdapter.items.get(pos);
                // The action receives a copy of the current item list, so later changes to the
                // adapter's list do not affect it.
                ArrayList playlist = new ArrayList(activity.itemAdapter.items);
                String category = activity.selectedCategory;
                TaskRunnable action = new TaskRunnable(activity, playlist, category, item);
                // When canWatchProgramme refuses, the action is wrapped in PinDialogCallback and
                // handed to the PIN dialog instead of running.
                if (!AppState.canWatchProgramme(activity.catalog, item)) {
                    activity.showPinDialog("Enter PIN", new PinDialogCallback(item, action, 2), null);
                    return;
                }
                action.run();
                return;
            }

            default: {
                VodActivity activity = this.activity;
                StreamItem item = (StreamItem) activity.itemAdapter.items.get(pos);
                AppSession session = activity.appSession;
                long playlistId = activity.playlistId;
                // The return value is treated as the new favourite state. It drives the adapter's
                // id set, the row redraw and the toast text.
                boolean isFav = session.toggleFavorite(activity.contentKind, playlistId, item.id);
                Set<Long> favs = activity.itemAdapter.favoriteIds;
                if (isFav) {
                    favs.add(item.id);
                } else {
                    favs.remove(item.id);
                }
                activity.itemAdapter.notifyItemChanged(pos);
                activity.showToast(isFav ? "Added to Favourites" : "Removed from Favourites");
            }
        }
    }
}
