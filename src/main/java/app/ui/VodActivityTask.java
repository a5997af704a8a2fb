/*
 * A Runnable for the VOD screen's loading and focus steps, chosen by mode. Modes 2 and 6 read
 * StreamCatalog.getCached and saved data, then send their results back through postToMain in other
 * task objects instead of setting activity fields directly. Modes 0 and 3 only report while
 * catalog is still null, mode 5 applies pendingCategory, and mode 4 and the default mode move
 * focus.
 */
package app.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.recyclerview.widget.RecyclerView;

import app.dispatch.ActionTask;
import app.dispatch.DispatchTask;
import app.dispatch.PlaybackRunnable;
import com.pelmefen.app.VodActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public final class VodActivityTask implements Runnable {
    public final int mode;
    public final VodActivity activity;

    public VodActivityTask(VodActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        VodActivity activity = this.activity;
        switch (mode) {
            case 0:
                // Runs only while catalog is still null, so the notice stops once that field
                // has been set.
                if (activity.catalog == null) {
                    activity.showLoadingNotice();
                }
                return;

            case 1:
                activity.loadContent();
                return;

            case 2: {
                activity.getClass();
                StreamCatalog catalog;
                ArrayList categories;
                ArrayList items;
                HashSet favorites;
                try {
                    // All loading sits inside one try. Any failure, including an Error, is
                    // therefore reported as a single ActionTask with mode 28, and no partial
                    // result is posted.
                    catalog = StreamCatalog.getCached(activity, activity.playlistId, activity.contentKind);
                    categories = catalog.buildCategories();
                    items = catalog.itemsFor("all");
                    favorites = new HashSet(activity.appSession.getFavorites(activity.playlistId, activity.contentKind));
                } catch (Throwable error) {
                    activity.postToMain(new ActionTask(activity, error, 28));
                    return;
                }
                activity.postToMain(new PlaybackRunnable(activity, catalog, categories, favorites, items, 3));
                return;
            }

            case 3:
                if (activity.catalog == null) {
                    activity.showMessage("Still loading");
                }
                return;

            case 4: {
                RecyclerView.ViewHolder holder = activity.posterGrid.findViewHolderForAdapterPosition(0);
                (holder != null ? holder.itemView : activity.categoryList).requestFocus();
                return;
            }

            case 5: {
                String pending = activity.pendingCategory;
                // Applies the pending category only if one is set and catalog does not
                // report it as locked.
                if (pending != null && !activity.catalog.isLockedCategory(pending)) {
                    activity.setCategory(activity.pendingCategory, false);
                }
                return;
            }

            case 6: {
                // Unlike mode 2, this read has no try, so any exception from the cache or the
                // queries propagates out of run.
                StreamCatalog catalog = StreamCatalog.getCached(activity, activity.playlistId, activity.contentKind);
                // The item list for the selected category is posted only when the cached catalog
                // is a different object from catalog.
                if (catalog != activity.catalog) {
                    ArrayList items = catalog.itemsFor(activity.selectedCategory);
                    activity.postToMain(new DispatchTask(activity, catalog, items, 9));
                }

                // watched percentage per series, from the playback history
                HashMap positions = new HashMap();
                // Percentages are collected only for contentKind 1; other kinds post an empty map.
                if (activity.contentKind == 1) {
                    SQLiteDatabase readable = activity.appSession.getReadableDatabase();
                    Cursor cursor = readable.rawQuery("SELECT sid,pos,dur FROM hist WHERE pid=? AND kind=1 AND dur>0", 
                            new String[] { "" + activity.playlistId });
                    try {
                        while (cursor.moveToNext()) {
                            long sid = cursor.getLong(0);
                            long pos = cursor.getLong(1);
                            long dur = cursor.getLong(2);
                            positions.put(sid, (int) (pos * 100L / dur));
                        }
                    } catch (Throwable error) {
                        if (cursor != null) {
                            try { cursor.close(); } catch (Throwable closeError) { error.addSuppressed(closeError); }
                        }
                        throw error;
                    }
                    cursor.close();
                }
                HashSet favorites = new HashSet(activity.appSession.getFavorites(activity.playlistId, activity.contentKind));
                ArrayList categories = catalog.buildCategories();
                activity.postToMain(new TaskRunnable(activity, positions, favorites, categories, 7));
                return;
            }

            default: {
                // Focus returns to the saved grid index when the grid adapter has items, and
                // otherwise to the saved left index in the category list.
                PosterGridAdapter adapter = activity.itemAdapter;
                OverflowRecyclerView list;
                int index;
                if (adapter != null && adapter.items.size() > 0) {
                    list = activity.posterGrid;
                    index = activity.gridFocusIndex;
                } else {
                    list = activity.categoryList;
                    index = activity.leftFocusIndex;
                }
                AppState.focusPosition(list, index);
                return;
            }
        }
    }
}
