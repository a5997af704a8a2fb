package app.session;

import android.util.Log;

import app.ui.LoadProgressListener;

/**
 * Progress of a background playlist reload, which has no screen to show it on: each step goes
 * to the log.
 */
public final class ProgressCallback implements LoadProgressListener {
    @Override
    public void onStep(String message, int progress, int max) {
        Log.i("Amore", "reload: " + message + " (" + progress + "/" + max + ")");
    }

    @Override
    public void onItemCount(int count) {
        Log.i("Amore", "reload: " + count + " items");
    }
}
