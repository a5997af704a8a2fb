package app.ui;

import android.app.AlertDialog;
import android.util.Log;

import com.pelmefen.app.PlayerActivity;

/**
 * Forwards player callbacks to the activity. State 3 resets the retry budget. State 4 either
 * advances the list or closes. Errors go through a format fallback, delayed retries and finally a
 * dialog.
 */
public final class PlaybackListener implements s.O_2 {
    public final PlayerActivity activity;

    public PlaybackListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override public final void z() { activity.handler.post(new PlaybackTask(this, 1)); }
    @Override public final void f(s.g0_2 update) { activity.handler.post(new PlaybackTask(this, 2)); }
    @Override public final void b(int state) {
        PlayerActivity a = this.activity;
        // Reset retry budget once the stream is genuinely playing so a later
        // mid-stream network blip gets the full 3 reconnect attempts again.
        if (state == 3) { a.retryCount = 0; if (a.isLive) a.hasPlayed = true; }
        // State 4 is handled for non-live items only. Progress is saved, then the next item plays
        // unless playMode is 1 or the list is exhausted. With 3 urls at itemIndex 2, 3 < 3 fails
        // and the activity finishes.
        if (state == 4 && !a.isLive) {
            a.saveProgress(true);
            String[] urls = a.itemUrls;
            if (urls != null && a.playMode != 1 && a.itemIndex + 1 < urls.length) {
                a.showStatus("Next: " + a.itemTitles[a.itemIndex + 1]);
                a.playItem(0L, a.itemIndex + 1);
            } else {
                a.finish();
            }
        }
    }

    @Override
    public final void i(s.K_2 error) {
        PlayerActivity a = this.activity;
        // The pending timeout is cancelled first so it cannot fire on top of this error's own
        // retry.
        a.handler.removeCallbacks(a.timeoutRunnable);
        // A live stream that never started gets one try in the other container format.
        if (a.isLive && !a.formatFallbackTried && !a.hasPlayed && a.streamUrl != null
                && (!UiUtils.shouldBackOff(UiUtils.httpStatus(error)) || UiUtils.httpStatus(error) >= 500)) {
            // alternateUrl may give null; then the ordinary retry path below runs. The flag is set
            // before switching, so each stream gets at most one fallback.
            String alternate = UiUtils.alternateUrl(a.streamUrl);
            if (alternate != null) {
                a.formatFallbackTried = true;
                a.streamUrl = alternate;
                a.showStatus(alternate.endsWith(".m3u8") ? "Trying HLS\u2026" : "Trying MPEG-TS\u2026");
                a.player.p(UiUtils.mediaItem(alternate, true));
                a.player.O();
                a.player.i();
                // The fallback skips the retry path, so it does not use up one of the 3 attempts.
                return;
            }
        }
        int status = UiUtils.httpStatus(error);
        Log.w("Lumen", "playback error " + error.a() + UiUtils.errorDetail(a.streamUrl, error) + " try " + a.retryCount);
        long delay;
        if (UiUtils.shouldBackOff(status)) {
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
            a.showStatus("Reconnecting\u2026 (" + a.retryCount + "/3)");
            a.handler.postDelayed(new PlaybackTask(this, 0), delay);
        } else if (!a.isFinishing()) {
            AlertDialog.Builder builder = a.createDialogBuilder().setTitle("Playback error");
            StringBuilder message = new StringBuilder("This stream could not be played.\n\n").append(error.a())
                    .append(error.getMessage() != null ? "\n" + error.getMessage() : "");
            int code = UiUtils.httpStatus(error);
            String server = UiUtils.serverName(a.streamUrl, error);
            // The detail line is dropped only when there is neither a positive code nor a server
            // name. A code gives "HTTP <code>", plus " from " when a server is known. No code
            // gives "Server: ".
            builder.setMessage(message.append(code <= 0 && server.isEmpty() ? ""
                    : A0.c_2.e(new StringBuilder("\n"),
                    code > 0 ? new StringBuilder("HTTP ").append(code).append(server.isEmpty() ? "" : " from ").toString()
                    : "Server: ", server))
                    .append(a.isLive ? "\n\nTry another channel or switch Live format (TS/HLS) in Settings." : "").toString())
                    .setPositiveButton("Retry", new PlayerDialogListener(a, 2))
                    .setNeutralButton(a.isLive && a.channelList != null ? "Next channel" : "Close", new PlayerDialogListener(a, 3))
                    .setNegativeButton(!a.isLive || a.channelList == null ? null : "Close", new PlayerDialogListener(a, 4))
                    .setCancelable(false).show();
        }
    }
}
