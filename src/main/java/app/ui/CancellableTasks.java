package app.ui;

import java.util.ArrayList;
import java.util.concurrent.Future;

public final class CancellableTasks {
    public volatile boolean cancelled;
    public volatile Future future;
    public final ArrayList listeners = new ArrayList();

    public void cancelAll() {
        ArrayList snapshot;
        // The flag is set and the listeners are copied and cleared under the lock, so each one is
        // called only once and outside the lock.
        synchronized (this) {
            this.cancelled = true;
            snapshot = new ArrayList(this.listeners);
            this.listeners.clear();
        }
        for (L1.i_2 call : (ArrayList<L1.i_2>) snapshot) {
            call.c();
        }
        Future future = this.future;
        if (future != null) {
            // true interrupts the task if it is already running.
            future.cancel(true);
        }
    }
}
