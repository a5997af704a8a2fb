package app.dispatch;

import app.ui.PlaybackListener2;

/**
 * Passes the parsers' running item count of the current load step to the load's listener.
 */
public final class LoadProgressCallback {
    public final PlaybackListener2 listener;

    public LoadProgressCallback(PlaybackListener2 listener) {
        this.listener = listener;
    }

    public void reportProgress(int count) {
        listener.onIndexChanged(count);
    }
}
