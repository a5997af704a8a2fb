package app.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Main-thread follow-up of a background playlist reload (ActionTask kind 4): the cached catalogue is
 * dropped so that screens read the fresh rows, and the user is told.
 */
public final class ChannelTask implements Runnable {
    public final Context context;
    public final int kind;

    public ChannelTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
        StreamCatalog.invalidate(AppState.getActiveId(context));
        Toast.makeText(context, "Playlist updated", Toast.LENGTH_SHORT).show();
    }
}
