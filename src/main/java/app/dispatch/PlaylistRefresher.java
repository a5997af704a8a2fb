package app.dispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.ScrollView;

import app.ui.AppState;
import app.ui.NativeBridge;

import com.pelmefen.app.LoadingActivity;
import com.pelmefen.app.SecureBaseActivity;

import org.json.JSONArray;

/**
 * Small follow-up jobs, chosen by kind; target is what the kind works on.
 */
public final class PlaylistRefresher implements Runnable {
    public final int kind;
    public final Object target;

    public PlaylistRefresher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4:
                // A focused view at the top of the page: show the page from its start.
                ((ScrollView) target).smoothScrollTo(0, 0);
                return;
            case 5:
                // A database write moved off the main thread.
                ((Runnable) target).run();
                return;
            case 7:
                // Lays the container out again, so its layout listener checks the new sizes.
                ((View) target).requestLayout();
                return;
            case 8: {
                // Live channels are ready; movies and series are still being prepared.
                LoadingActivity loadingActivity = (LoadingActivity) target;
                loadingActivity.titleText.setText("Preparing movies and series\u2026");
                loadingActivity.progressBar.setProgress(loadingActivity.progressBar.getMax());
                return;
            }
            case 9:
                // Notifications are needed for the recording's ongoing notice.
                ((Activity) target).requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 9);
                return;
            case 10: {
                Activity activity = ((NativeBridge) target).activity;
                activity.startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + activity.getPackageName())));
                return;
            }
            case 11:
                ((ListView) target).requestFocus();
                return;
            case 13: {
                // Runs in the background: reads the recordings and hands them to ActionTask 25.
                SecureBaseActivity activity = (SecureBaseActivity) target;
                JSONArray recordings;
                try {
                    recordings = new JSONArray(AppState.exportList(activity));
                } catch (Exception e) {
                    recordings = new JSONArray();
                }
                activity.postToMain(new ActionTask(activity, recordings, 25));
                return;
            }
            case 14: {
                // Shows the keyboard for the field that just took focus.
                View view = (View) target;
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                return;
            }
        }
    }
}
