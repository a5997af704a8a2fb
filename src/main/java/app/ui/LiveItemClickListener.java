/*
 * Routes a list callback position to one of six live-screen behaviours, picked by the mode fixed
 * at construction. Modes 0 to 2 index categoryAdapter.items and the others index
 * channelAdapter.items. Click modes act at once, or go through showPinDialog when AppState refuses
 * the catalog access. Focus modes 2 and default debounce by re-posting the activity's shared
 * categorySelectTask or channelSelectTask on mainHandler. Branches that change the selection first
 * remove that shared task, so an older posted selection cannot fire afterwards.
 */
package app.ui;

import android.os.Handler;
import android.os.SystemClock;

import app.dispatch.ActionTask;

import com.pelmefen.app.LiveActivity;

public final class LiveItemClickListener implements Callback {
    public final int mode;
    public final LiveActivity activity;
    public LiveItemClickListener(LiveActivity activity, int mode) { this.mode = mode; this.activity = activity; }
    @Override
    public final void onResult(int pos) {
        switch (mode) {
            case 0:
                LiveActivity a = activity;
                // pos must be in range and point at a Category, otherwise get or the cast throws.
                String catId = ((Category) a.categoryAdapter.items.get(pos)).key;
                // A pending category selection is cancelled before any category change.
                a.mainHandler.removeCallbacks(a.categorySelectTask);
                if (!AppState.canPlayChannel(a.catalog, catId)) {
                    // When locked, the category is not selected here; the ActionTask built with
                    // its key is handed to the PIN dialog.
                    a.showPinDialog("Enter PIN to open " + ((Category) a.categoryAdapter.items.get(pos)).name, new ActionTask(a, catId, 18), null);
                } else {
                    a.selectCategory(catId, true);
                }
                break;
            case 1:
                LiveActivity a1 = activity;
                Category cat = (Category) a1.categoryAdapter.items.get(pos);
                // System categories ignore the toggle; the prompt names the action the current
                // state leads to.
                if (!cat.isSystem) {
                    // For example, a locked category named News produces the prompt "Unlock News".
                    a1.showPinDialog((cat.locked ? "Unlock " : "Lock ") + cat.name, new ActionTask(a1, cat, 17), null);
                }
                break;
            case 2:
                LiveActivity a2 = activity;
                // Acts only within 1000 ms of the last key event and not before ignoreFocusUntil.
                if (SystemClock.uptimeMillis() - a2.lastKeyTime > 1000L) break;
                if (SystemClock.uptimeMillis() >= a2.ignoreFocusUntil) {
                    Category focused = (Category) a2.categoryAdapter.items.get(pos);
                    // Empty categories are skipped.
                    if (focused.count != 0) {
                        a2.pendingCategory = focused.key;
                        Handler handler = a2.mainHandler;
                        DeferredRunnable selectTask = a2.categorySelectTask;
                        // Removing before posting restarts the 350 ms wait, so a quick run of
                        // focus moves leaves only the last category's task queued.
                        handler.removeCallbacks(selectTask);
                        handler.postDelayed(selectTask, 350L);
                    }
                }
                break;
            case 3:
                LiveActivity a3 = activity;
                StreamItem item = (StreamItem) a3.channelAdapter.items.get(pos);
                // Cancel any delayed channel selection so it cannot fire after this tune.
                a3.mainHandler.removeCallbacks(a3.channelSelectTask);
                ActionTask tuneTask = new ActionTask(a3, item, 16);
                if (!AppState.canWatchProgramme(a3.catalog, item)) {
                    // The tune task is wrapped together with the item for the PIN path; when
                    // allowed, it runs directly on the calling thread.
                    a3.showPinDialog("Enter PIN", new PinDialogCallback(item, tuneTask, 1), null);
                } else {
                    tuneTask.run();
                }
                break;
            case 4:
                LiveActivity a4 = activity;
                // Favourite toggling has no PIN check, unlike tuning.
                a4.toggleFavourite((StreamItem) a4.channelAdapter.items.get(pos));
                break;
            default:
                LiveActivity a5 = activity;
                // pendingChannel is updated even for a channel that may not be watched, but in
                // that case no delayed selection is posted.
                a5.pendingChannel = (StreamItem) a5.channelAdapter.items.get(pos);
                a5.mainHandler.removeCallbacks(a5.channelSelectTask);
                if (AppState.canWatchProgramme(a5.catalog, a5.pendingChannel)) {
                    // The delay is 900 ms when lowData is set, otherwise 350 ms.
                    a5.mainHandler.postDelayed(a5.channelSelectTask, a5.lowData ? 900L : 350L);
                }
                break;
        }
    }
}
