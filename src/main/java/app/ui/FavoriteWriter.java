/*
 * Writes one favourite change to the "fav" table on whatever thread runs it. When add is set it
 * inserts a row with its timestamp; otherwise it deletes the row matching pid, kind and sid.
 */
package app.ui;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.ConcurrentHashMap;

// Adds or removes one favourite row, then clears its pending marker
public final class FavoriteWriter implements java.lang.Runnable {
    public final AppSession helper;

    public final boolean add;

    public final long sid;

    public final long timestamp;

    public final long pid;

    public final int kind;

    public final String key;

    public FavoriteWriter(AppSession helper, boolean add, long pid, int kind, long sid, long timestamp, String key) {
        this.helper = helper; this.add = add;
        this.pid = pid; this.kind = kind;
        this.sid = sid; this.timestamp = timestamp;
        this.key = key;
    }

    @Override
    public final void run() {
        ConcurrentHashMap pending = AppSession.favCache;
        try {
            if (!add) {
                helper.getWritableDatabase()
                        .delete("fav", "pid=? AND kind=? AND sid=?", new String[]{"" + pid, "" + kind, "" + sid});
            } else {
                ContentValues values = new ContentValues();
                values.put("pid", Long.valueOf(pid));
                values.put("kind", Integer.valueOf(kind));
                values.put("sid", Long.valueOf(sid));
                values.put("ts", Long.valueOf(timestamp));
                // CONFLICT_REPLACE makes re-adding a conflicting favourite overwrite the row,
                // updating ts.
                helper.getWritableDatabase().insertWithOnConflict("fav", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } finally {
            // Runs even when the write throws. The two-argument remove clears the key only while
            // it still maps to this add value, so the marker of a newer opposite toggle survives.
            pending.remove(key, Boolean.valueOf(add));
        }
    }
}
