/*
 * When run, starts the given intent from the bridge's activity; the bridge uses it to launch the
 * player on the UI thread. kind is stored, but both switch branches do the same thing.
 */
package app.ui;

import android.content.Intent;

public final class StartActivityRunnable implements Runnable {
    public final int kind;
    public final NativeBridge bridge;
    public final Intent intent;

    public StartActivityRunnable(NativeBridge bridge, Intent intent, int kind) {
        this.kind = kind;
        this.bridge = bridge;
        this.intent = intent;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: bridge.activity.startActivity(intent); break;
            default: bridge.activity.startActivity(intent); break;
        }
    }
}
