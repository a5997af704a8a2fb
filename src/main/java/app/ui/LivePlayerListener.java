package app.ui;

import android.util.Log;

import app.dispatch.ActionTask;
import app.text.TextUtils2;
import com.pelmefen.app.LiveActivity;

/**
 * Error and state listener for the live preview player.
 */
public final class LivePlayerListener implements s.O_2 {
    public final LiveActivity activity;

    public LivePlayerListener(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void b(int state) {
        LiveActivity activity = this.activity;
        if (state == 3) {
            activity.statusView.setVisibility(8);
            activity.mainHandler.removeCallbacks(activity.guideTimeoutTask);
        } else if (state == 2) {
            activity.statusView.setText("Loading…");
            activity.statusView.setVisibility(0);
        }
    }

    @Override
    public final void i(s.K_2 error) {
        String newUrl;
        StringBuilder sb;
        LiveActivity activity = this.activity;
        int httpStatus = PlaybackUtils.getHttpStatusCode(error);
        // The format swap is tried only while isReady is false, and only for a non-retryable
        // status or a 5xx status.
        if (!activity.isReady && (!PlaybackUtils.isRetryableHttpError(httpStatus) || PlaybackUtils.getHttpStatusCode(error) >= 500)) {
            String url = activity.currentUrl;
            if (url != null && activity.player != null && (url.endsWith(".ts") || activity.currentUrl.endsWith(".m3u8"))) {
                // Try the other stream format once before reporting the error
                activity.isReady = true;
                if (activity.currentUrl.endsWith(".ts")) {
                    sb = new StringBuilder();
                    String base = activity.currentUrl;
                    // This strips the 3-character ".ts" suffix, and the other branch strips the
                    // 5-character ".m3u8" suffix. For example, "live/1.ts" becomes "live/1.m3u8"
                    // and the reverse.
                    sb.append(base.substring(0, base.length() - 3));
                    sb.append(".m3u8");
                } else {
                    sb = new StringBuilder();
                    String base = activity.currentUrl;
                    sb.append(base.substring(0, base.length() - 5));
                    sb.append(".ts");
                }
                newUrl = sb.toString();
                activity.currentUrl = newUrl;
                activity.player.p(PlaybackUtils.buildMediaItem(newUrl, true));
                activity.player.O();
                activity.player.W(true);
                return;
            }
        }
        int httpStatus2 = PlaybackUtils.getHttpStatusCode(error);
        Log.w("Amore", "preview error " + error.a() + PlaybackUtils.describeError(activity.currentUrl, error));
        // Retry transient HTTP errors up to twice with a growing delay
        if (PlaybackUtils.isRetryableHttpError(httpStatus2) && activity.retryCount < 2 && (activity.currentChannel != null)) {
            activity.retryCount++;
            activity.mainHandler.removeCallbacks(activity.guideTimeoutTask);
            // retryCount is incremented first, so the first retry waits 3000 ms and the second
            // waits 7000 ms.
            activity.mainHandler.postDelayed(new ActionTask(this, activity.currentChannel, 19), activity.retryCount == 1 ? 3000L : 7000L);
        } else {
            // The "ERROR_CODE_" prefix is removed from the error name. The HTTP status is appended
            // only when it is positive.
            activity.statusView.setText(new StringBuilder("Channel unavailable (").append(error.a().replace("ERROR_CODE_", "")).append(httpStatus2 > 0 ? TextUtils2.prefixed(httpStatus2, " ") : "").append(")").toString());
            activity.statusView.setVisibility(0);
        }
    }
}
