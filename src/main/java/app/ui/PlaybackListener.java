package app.ui;

import android.app.AlertDialog;
import android.util.Log;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;

import com.pelmefen.app.PlayerActivity;

/**
 * Forwards player callbacks to the activity. State 3 resets the retry budget. State 4 either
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
        PlayerActivity a = this.activity;
        // Reset retry budget once the stream is genuinely playing so a later
        // mid-stream network blip gets the full 3 reconnect attempts again.
        if (state == 3) { a.retryCount = 0; if (a.live) a.hasPlayed = true; }
        // State 4 is handled for non-live items only. Progress is saved, then the next item plays
        // unless kind is 1 (movie) or the list is exhausted. With 3 urls at index 2, 3 < 3 fails
        // and the activity finishes.
        if (state == 4 && !a.live) {
            a.saveProgress(true);
            String[] urls = a.urls;
            if (urls != null && a.kind != 1 && a.index + 1 < urls.length) {
                a.showHint("Next: " + a.titles[a.index + 1]);
                a.loadItem(0L, a.index + 1);
            } else {
                a.finish();
            }
        }
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        PlayerActivity a = this.activity;
        // The pending timeout is cancelled first so it cannot fire on top of this error's own
        // retry.
        a.mainHandler.removeCallbacks(a.hideInfoTask);
        // A live stream that never started gets one try in the other container format.
        if (a.live && !a.fallbackTried && !a.hasPlayed && a.currentUrl != null
                && (!UiUtils.isRetryableHttpError(UiUtils.getHttpStatusCode(error)) || UiUtils.getHttpStatusCode(error) >= 500)) {
            // toggleSegmentUrl may give null; then the ordinary retry path below runs. The flag is set
            // before switching, so each stream gets at most one fallback.
            String alternate = UiUtils.toggleSegmentUrl(a.currentUrl);
            if (alternate != null) {
                a.fallbackTried = true;
                a.currentUrl = alternate;
                a.showHint(alternate.endsWith(".m3u8") ? "Trying HLS\u2026" : "Trying MPEG-TS\u2026");
                a.player.setMediaItem(UiUtils.buildMediaItem(alternate, true));
                a.player.prepare();
                a.player.play();
                // The fallback skips the retry path, so it does not use up one of the 3 attempts.
                return;
            }
        }
        int status = UiUtils.getHttpStatusCode(error);
        Log.w("Lumen", "playback error " + error.getErrorCodeName() + UiUtils.describeError(a.currentUrl, error) + " try " + a.retryCount);
        long delay;
        if (UiUtils.isRetryableHttpError(status)) {
            int attempt = a.retryCount;
            // Back-off statuses wait 3 s, 6 s, then 10 s for retryCount 0, 1, 2. Other errors
            // retry after a flat 2 s.
            delay = attempt == 0 ? 3000 : attempt == 1 ? 6000 : 10000;
        } else {
            delay = 2000L;
        }
        int tries = a.retryCount;
        if (tries < 3) {
            // The counter rises before the status text, so the first retry shows "1/3". After the
            // third, the dialog appears instead.
            a.retryCount = tries + 1;
            a.showHint("Reconnecting\u2026 (" + a.retryCount + "/3)");
            a.mainHandler.postDelayed(new PlaybackTask(this, 0), delay);
        } else if (!a.isFinishing()) {
            AlertDialog.Builder builder = a.dialogBuilder().setTitle("Playback error");
            StringBuilder message = new StringBuilder("This stream could not be played.\n\n").append(error.getErrorCodeName())
                    .append(error.getMessage() != null ? "\n" + error.getMessage() : "");
            int code = UiUtils.getHttpStatusCode(error);
            String server = UiUtils.serverName(a.currentUrl, error);
            // The detail line is dropped only when there is neither a positive code nor a server
            // name. A code gives "HTTP <code>", plus " from " when a server is known. No code
            // gives "Server: ".
            builder.setMessage(message.append(code <= 0 && server.isEmpty() ? ""
                    : "\n" + (code > 0 ? new StringBuilder("HTTP ").append(code).append(server.isEmpty() ? "" : " from ").toString()
                    : "Server: ") + server)
                    .append(a.live ? "\n\nTry another channel or switch Live format (TS/HLS) in Settings." : "").toString())
                    .setPositiveButton("Retry", new PlayerDialogListener(a, 2))
                    .setNeutralButton(a.live && a.catalog != null ? "Next channel" : "Close", new PlayerDialogListener(a, 3))
                    .setNegativeButton(!a.live || a.catalog == null ? null : "Close", new PlayerDialogListener(a, 4))
                    .setCancelable(false).show();
        }
    }
}
