package app.dispatch;

import app.ui.LoadProgressListener;

/**
 * Passes the parsers' running item count of the current load step to the load's listener.
 */
public final class LoadProgressCallback {
    public final LoadProgressListener listener;

    public LoadProgressCallback(LoadProgressListener listener) {
        this.listener = listener;
    }

    public void reportProgress(int count) {
        listener.onItemCount(count);
    }
}
