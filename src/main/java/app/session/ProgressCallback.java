package app.session;

import android.util.Log;

import app.ui.PlaybackListener2;

/**
 * Progress of a background playlist reload, which has no screen to show it on: each step goes
 * to the log.
 */
public final class ProgressCallback implements PlaybackListener2 {
    @Override
    public void onItemUpdated(String value, int completed, int total) {
        Log.i("Amore", "reload: " + value + " (" + completed + "/" + total + ")");
    }

    @Override
    public void onIndexChanged(int index) {
        Log.i("Amore", "reload: " + index + " items");
    }
}
