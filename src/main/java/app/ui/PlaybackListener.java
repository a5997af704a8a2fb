package app.ui;

import android.app.AlertDialog;
import android.util.Log;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;

import com.pelmefen.app.PlayerActivity;

/**
 * Forwards player callbacks to the activity. STATE_READY resets the retry budget. STATE_ENDED either
 * advances the list or closes. Errors go through a format fallback, delayed retries and finally a
 * dialog.
 */
public final class PlaybackListener implements Player.Listener {
    public final PlayerActivity activity;

    public PlaybackListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override public final void onRenderedFirstFrame() { activity.mainHandler.post(new PlaybackTask(this, 1)); }
    @Override public final void onVideoSizeChanged(VideoSize update) { activity.mainHandler.post(new PlaybackTask(this, 2)); }
    @Override public final void onPlaybackStateChanged(int state) {
        PlayerActivity activity = this.activity;
        // Reset retry budget once the stream is genuinely playing so a later
        // mid-stream network blip gets the full 3 reconnect attempts again.
        if (state == Player.STATE_READY) { activity.retryCount = 0; if (activity.live) activity.hasPlayed = true; }
        // STATE_ENDED is handled for non-live items only. Progress is saved, then the next item plays
        // unless kind is 1 (movie) or the list is exhausted. With 3 urls at index 2, 3 < 3 fails
        // and the activity finishes.
        if (state == Player.STATE_ENDED && !activity.live) {
            activity.saveProgress(true);
            String[] urls = activity.urls;
            if (urls != null && activity.kind != 1 && activity.index + 1 < urls.length) {
                activity.showHint("Next: " + activity.titles[activity.index + 1]);
                activity.loadItem(0L, activity.index + 1);
            } else {
                activity.finish();
            }
        }
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        PlayerActivity activity = this.activity;
        // The pending timeout is cancelled first so it cannot fire on top of this error's own
        // retry.
        activity.mainHandler.removeCallbacks(activity.hideInfoTask);
        // A live stream that never started gets one try in the other container format.
        if (activity.live && !activity.fallbackTried && !activity.hasPlayed && activity.currentUrl != null
                && (!UiUtils.isRetryableHttpError(UiUtils.getHttpStatusCode(error)) || UiUtils.getHttpStatusCode(error) >= 500)) {
            // toggleSegmentUrl may give null; then the ordinary retry path below runs. The flag is set
            // before switching, so each stream gets at most one fallback.
            String alternate = UiUtils.toggleSegmentUrl(activity.currentUrl);
            if (alternate != null) {
                activity.fallbackTried = true;
                activity.currentUrl = alternate;
                activity.showHint(alternate.endsWith(".m3u8") ? "Trying HLS\u2026" : "Trying MPEG-TS\u2026");
                activity.player.setMediaItem(UiUtils.buildMediaItem(alternate, true));
                activity.player.prepare();
                activity.player.play();
                // The fallback skips the retry path, so it does not use up one of the 3 attempts.
                return;
            }
        }
        int status = UiUtils.getHttpStatusCode(error);
        Log.w("Lumen", "playback error " + error.getErrorCodeName() + UiUtils.describeError(activity.currentUrl, error) + " try " + activity.retryCount);
        long delay;
        if (UiUtils.isRetryableHttpError(status)) {
            int attempt = activity.retryCount;
            // Back-off statuses wait 3 s, 6 s, then 10 s for retryCount 0, 1, 2. Other errors
            // retry after a flat 2 s.
            delay = attempt == 0 ? 3000 : attempt == 1 ? 6000 : 10000;
        } else {
            delay = 2000L;
        }
        int tries = activity.retryCount;
        if (tries < 3) {
            // The counter rises before the status text, so the first retry shows "1/3". After the
            // third, the dialog appears instead.
            activity.retryCount = tries + 1;
            activity.showHint("Reconnecting\u2026 (" + activity.retryCount + "/3)");
            activity.mainHandler.postDelayed(new PlaybackTask(this, 0), delay);
        } else if (!activity.isFinishing()) {
            AlertDialog.Builder builder = activity.dialogBuilder().setTitle("Playback error");
            StringBuilder message = new StringBuilder("This stream could not be played.\n\n").append(error.getErrorCodeName())
                    .append(error.getMessage() != null ? "\n" + error.getMessage() : "");
            int code = UiUtils.getHttpStatusCode(error);
            String server = UiUtils.serverName(activity.currentUrl, error);
            // The detail line is dropped only when there is neither a positive code nor a server
            // name. A code gives "HTTP <code>", plus " from " when a server is known. No code
            // gives "Server: ".
            builder.setMessage(message.append(code <= 0 && server.isEmpty() ? ""
                    : "\n" + (code > 0 ? new StringBuilder("HTTP ").append(code).append(server.isEmpty() ? "" : " from ").toString()
                    : "Server: ") + server)
                    .append(activity.live ? "\n\nTry another channel or switch Live format (TS/HLS) in Settings." : "").toString())
                    .setPositiveButton("Retry", new PlayerDialogListener(activity, 2))
                    .setNeutralButton(activity.live && activity.catalog != null ? "Next channel" : "Close", new PlayerDialogListener(activity, 3))
                    .setNegativeButton(!activity.live || activity.catalog == null ? null : "Close", new PlayerDialogListener(activity, 4))
                    .setCancelable(false).show();
        }
    }
}
