/*
 * Reacts to player events on the live screen. When the player is ready, the status text is hidden
 * and the pending stall check is cancelled; while buffering, a loading message is shown. On an
 * error it first swaps the stream once between .ts and .m3u8, then retries transient HTTP failures
 * after a delay, and otherwise shows the error code in the status view. The flags and counters it
 * uses (triedOtherFormat, retryCount, currentUrl) live on the LiveActivity and keep their values
 * across errors.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import app.dispatch.ActionTask;
import com.pelmefen.app.LiveActivity;

public final class LivePlayerListener implements Player.Listener {
    public final LiveActivity activity;

    public LivePlayerListener(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPlaybackStateChanged(int state) {
        LiveActivity activity = this.activity;
        if (state == Player.STATE_READY) {
            activity.statusView.setVisibility(View.GONE);
            // Once the player is ready, the stall check posted on the main handler is no longer
            // needed.
            activity.mainHandler.removeCallbacks(activity.stallCheck);
        } else if (state == Player.STATE_BUFFERING) {
            activity.statusView.setText("Loading…");
            activity.statusView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        String newUrl;
        StringBuilder sb;
        LiveActivity activity = this.activity;
        int httpStatus = UiUtils.getHttpStatusCode(error);
        // The format swap is tried only while triedOtherFormat is false, and only for a non-retryable
        // status or a 5xx status.
        if (!activity.triedOtherFormat && (!UiUtils.isRetryableHttpError(httpStatus) || UiUtils.getHttpStatusCode(error) >= 500)) {
            String url = activity.currentUrl;
            // Only URLs ending in .ts or .m3u8 can be swapped. Any other URL, or a missing player,
            // falls through to the retry logic.
            if (url != null && activity.player != null && (url.endsWith(".ts") || activity.currentUrl.endsWith(".m3u8"))) {
                // Try the other stream format once before reporting the error
                activity.triedOtherFormat = true;
                if (activity.currentUrl.endsWith(".ts")) {
                    sb = new StringBuilder();
                    String base = activity.currentUrl;
                    // For example, "…/123.ts" loses 3 characters and becomes "…/123.m3u8". The
                    // other branch removes ".m3u8" (5 characters) and appends ".ts".
                    sb.append(base.substring(0, base.length() - 3));
                    sb.append(".m3u8");
                } else {
                    sb = new StringBuilder();
                    String base = activity.currentUrl;
                    sb.append(base.substring(0, base.length() - 5));
                    sb.append(".ts");
                }
                newUrl = sb.toString();
                // The swapped URL is stored before prepare, so a later error reports the new URL,
                // and the flag set above stops a second swap.
                activity.currentUrl = newUrl;
                activity.player.setMediaItem(UiUtils.buildMediaItem(newUrl, true));
                activity.player.prepare();
                activity.player.setPlayWhenReady(true);
                return;
            }
        }
        int httpStatus2 = UiUtils.getHttpStatusCode(error);
        Log.w("Amore", "preview error " + error.getErrorCodeName() + UiUtils.describeError(activity.currentUrl, error));
        // Retry transient HTTP errors up to twice with a growing delay
        if (UiUtils.isRetryableHttpError(httpStatus2) && activity.retryCount < 2 && (activity.currentChannel != null)) {
            activity.retryCount++;
            // The stall check is removed so it cannot fire while the retry is pending.
            activity.mainHandler.removeCallbacks(activity.stallCheck);
            activity.mainHandler.postDelayed(new ActionTask(this, activity.currentChannel, 19), activity.retryCount == 1 ? 3000L : 7000L);
        } else {
            // For example, code name ERROR_CODE_IO_BAD_HTTP_STATUS with status 404 shows "Channel
            // unavailable (IO_BAD_HTTP_STATUS 404)". A status of 0 or less adds no number.
            activity.statusView.setText(new StringBuilder("Channel unavailable (").append(error.getErrorCodeName().replace("ERROR_CODE_", "")).append(httpStatus2 > 0 ? " " + httpStatus2 : "").append(")").toString());
            activity.statusView.setVisibility(View.VISIBLE);
        }
    }
}
