package app.dispatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.ui.LoadingProgressUpdater;
import app.ui.LoadProgressListener;
import app.ui.UiUpdateTask;
import app.ui.UiUtils;
import com.pelmefen.app.LoadingActivity;

/**
 * Progress shown while a job runs: a spinner dialog with a message for the settings checks, or,
 * for the loading screen, the sink of a playlist load's progress, posted to that screen.
 */
public final class HealthDialog implements LoadProgressListener {
    public final Activity activity;
    public final AlertDialog dialog;

    public HealthDialog(Activity activity, String message) {
        this.activity = activity;
        LinearLayout box = new LinearLayout(activity);
        box.setPadding(UiUtils.dpToPx(activity, 24), UiUtils.dpToPx(activity, 20), UiUtils.dpToPx(activity, 24), UiUtils.dpToPx(activity, 20));
        box.addView(new ProgressBar(activity));
        this.dialog = new AlertDialog.Builder(activity).setTitle(message).setView(box).setCancelable(false).show();
    }

    public HealthDialog(LoadingActivity activity) {
        this.activity = activity;
        this.dialog = null;
    }

    /** A load step: its text and its place among max steps. */
    @Override
    public void onStep(String message, int progress, int max) {
        LoadingActivity loading = (LoadingActivity) activity;
        loading.currentStep = progress;
        loading.postToUi(new LoadingProgressUpdater(this, message, max, progress));
    }

    /** Items written so far in the current step. */
    @Override
    public void onItemCount(int count) {
        ((LoadingActivity) activity).postToUi(new UiUpdateTask(count, 2, this));
    }
}
