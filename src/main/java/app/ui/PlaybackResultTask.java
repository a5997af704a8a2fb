package app.ui;

import com.pelmefen.app.LiveActivity;
import com.pelmefen.app.PlayerActivity;
import com.pelmefen.app.SecureBaseActivity;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Fetches the short EPG for the host activity and wraps it in an ActivityUpdateTask.
 */
public final class PlaybackResultTask implements Callable {
    public final int kind;
    public final SecureBaseActivity host; public final long streamId;

    public PlaybackResultTask(SecureBaseActivity host, long streamId, int kind) { this.kind = kind; this.host = host; this.streamId = streamId; }

    @Override public final Object call() {
        // Kind 0 requires a LiveActivity host. Any other kind casts the host to PlayerActivity, so
        // a mismatched host throws ClassCastException.
        switch (kind) {
            // streamId is fixed at construction and returned with the result, tying the answer to the
            // id it was requested for.
            case 0: { LiveActivity a = (LiveActivity) host; long refId = streamId;
                List result = EpgCache.fetchShortEpg(a, a.playlistId, refId);
                return new ActivityUpdateTask(a, refId, result, 1); }
            default: { PlayerActivity a = (PlayerActivity) host; long refId = streamId;
                List result = EpgCache.fetchShortEpg(a, a.pid, refId);
                return new ActivityUpdateTask(a, refId, result, 3); }
        }
    }
}
