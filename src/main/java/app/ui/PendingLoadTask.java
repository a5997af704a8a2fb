/*
 * Loads the catalog for one playlist and kind through StreamCatalog.getInstance and ignores any
 * failure. The finally block always removes the key from StreamCatalog.refreshingKeys, under the
 * class lock, so a later refresh for the same key is not blocked.
 */
package app.ui;

import android.content.Context;

public final class PendingLoadTask implements Runnable {
    public final Context context;
    public final long id;
    public final int type;
    public final String key;

    public PendingLoadTask(Context context, long id, int type, String key) {
        this.context = context;
        this.id = id;
        this.type = type;
        this.key = key;
    }

    @Override
    public final void run() {
        Context ctx = this.context;
        long playlistId = id;
        int kind = type;
        String cacheKey = key;
        try {
            StreamCatalog.getInstance(ctx, playlistId, kind, true);
        } catch (Throwable ignored) {
        } finally {
            synchronized (StreamCatalog.class) {
                StreamCatalog.refreshingKeys.remove(cacheKey);
            }
        }
    }
}
