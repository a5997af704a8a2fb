/*
 * Runs one background job for a context and id. Modes 0 and 1 both call
 * SafeModeHelper.clearHistory, and any other mode calls SearchIndexer.rebuildIndex. Mode 0 and the
 * index rebuild swallow every failure, while mode 1 lets a clearHistory exception propagate to
 * whatever runs the task.
 */
package app.ui;

import android.content.Context;

import com.pelmefen.app.HomeActivity;

public final class BackgroundTask implements Runnable {
    public final int mode;
    public final Context context;
    public final long id;

    public BackgroundTask(Context context, long id, int mode) {
        this.mode = mode;
        this.context = context;
        this.id = id;
    }

    @Override
    public final void run() {
        long id = this.id;
        Context context = this.context;
        switch (mode) {
            case 0:
                try {
                    SafeModeHelper.clearHistory(context, id);
                } catch (Exception e) {
                }
                return;

            case 1:
                SafeModeHelper.clearHistory(context, id);
                return;

            default:
                try {
                    SearchIndexer.rebuildIndex(context, id);
                } catch (Throwable t) {
                }
        }
    }
}
