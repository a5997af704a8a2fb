package app.ui;

import java.util.ArrayList;
import java.util.concurrent.Future;
import okhttp3.Call;

public final class CancellableTasks {
    public volatile boolean cancelled;
    public volatile Future future;
    public final ArrayList calls = new ArrayList();

    public void cancelAll() {
        ArrayList snapshot;
        // The flag is set and the calls are copied and cleared under the lock, so each one is
        // called only once and outside the lock.
        synchronized (this) {
            this.cancelled = true;
            snapshot = new ArrayList(this.calls);
            this.calls.clear();
        }
        for (Call call : (ArrayList<Call>) snapshot) {
            call.cancel();
        }
        Future future = this.future;
        if (future != null) {
            // true interrupts the task if it is already running.
            future.cancel(true);
        }
    }
}
