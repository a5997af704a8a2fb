package app.dispatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelmefen.app.MainActivity;
import com.pelmefen.app.SecureBaseActivity;

import org.json.JSONObject;

/**
 * Receives Recordings.ACTION_CHANGED for the screen that registered it (PlatformCompat): the
 * recordings list reloads; the web screen tells its page.
 */
public final class RecordingStateReceiver extends BroadcastReceiver {
    public final Object owner;

    public RecordingStateReceiver(Object owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (owner instanceof MainActivity) {
            JSONObject detail = new JSONObject();
            try {
                detail.put("id", intent.getStringExtra("id")).put("status", intent.getStringExtra("status"));
            } catch (Exception ignored) {}
            ((MainActivity) owner).webView.evaluateJavascript("window.dispatchEvent(new CustomEvent('recordingchange',{detail:" + detail + "}))", null);
        } else {
            SecureBaseActivity.runInBackground(new PlaylistRefresher(13, owner));
        }
    }
}
