/*
 * Shows one loading step on the loading screen: it sets the title, clears the message line and
 * moves the progress bar.
 */
package app.ui;

import app.dispatch.HealthDialog;

import com.pelmefen.app.LoadingActivity;

public final class LoadingProgressUpdater implements Runnable {
    public final HealthDialog holder;
    public final String message;
    public final int max;
    public final int progress;

    public LoadingProgressUpdater(HealthDialog holder, String message, int max, int progress) {
        this.holder = holder;
        this.message = message;
        this.max = max;
        this.progress = progress;
    }

    @Override
    public final void run() {
        LoadingActivity activity = (LoadingActivity) holder.activity;
        activity.titleText.setText(this.message);
        activity.progressBar.setMax(this.max * 1000);
        // Each step is 1000 units. For example, progress 3 of max 5 gives 2050 of 5000, and
        // progress 0 or 1 gives 50, so a sliver always shows.
        activity.progressBar.setProgress(Math.max(0, this.progress - 1) * 1000 + 50);
        activity.messageText.setText("");
    }
}
