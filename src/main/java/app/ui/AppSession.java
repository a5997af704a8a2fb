/*
 * Stores IPTV-style playlists, their categories and items, favourites, watch history and
 * per-category lock/hide preferences in one SQLite database. getInstance lazily builds one shared
 * helper on the application context with write-ahead logging. Favourite toggles and history saves
 * first update the static concurrent caches and then hand the database write to runAsync, which
 * defers it to a single-thread executor when called on the main thread. Reads check those caches
 * before querying, so a state that is still queued is already visible. Cache keys come from
 * makeKey in the form "pid:kind:sid".
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import app.dispatch.PlaybackRunnable;
import app.dispatch.PlaylistRefresher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class AppSession extends SQLiteOpenHelper {
    /**
     * Shared helper returned by getInstance; null until the first call.
     */
    public static AppSession instance;

    /**
     * One worker thread, so writes queued by runAsync run one at a time in the order they were
     * submitted.
     */
    public static final ExecutorService writeExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("amore-write", new AtomicInteger()));
    /**
     * Latest favourite state per makeKey key; a cached false is also an answer and overrides a
     * stored fav row.
     */
    public static final ConcurrentHashMap<String, Boolean> favCache = new ConcurrentHashMap<>();
    /**
     * Latest {position, duration} per makeKey key, recorded by saveHistory before its database
     * write runs.
     */
    public static final ConcurrentHashMap<String, long[]> posCache = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, String> extraCache = new ConcurrentHashMap<>();

    public AppSession(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Synchronized so concurrent first calls create only one helper; the application context keeps
     * the helper from holding on to an Activity.
     */
    public static synchronized AppSession getInstance(Context context) {
        if (instance == null) {
            // Version 3 is the schema level that onUpgrade brings older files up to.
            AppSession session = new AppSession(context.getApplicationContext(), "amore.db", null, 3);
            // Enabled before the database is first opened, so readers can query while the write
            // executor is writing.
            session.setWriteAheadLoggingEnabled(true);
            instance = session;
        }
        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // A fresh install gets the full version 3 schema here, including rid and its unique index,
        // so onUpgrade does not run for it.
        db.execSQL("CREATE TABLE playlists(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,type TEXT,server TEXT,backup TEXT,user TEXT,pass TEXT,url TEXT,exp INTEGER DEFAULT 0,status TEXT,maxcons TEXT,info TEXT,loaded INTEGER DEFAULT 0,rid TEXT)");
        db.execSQL("CREATE TABLE cats(pid INTEGER,kind INTEGER,cid TEXT,name TEXT,pos INTEGER,cnt INTEGER DEFAULT 0,adult INTEGER DEFAULT 0,PRIMARY KEY(pid,kind,cid))");
        // Items are unique per (pid, kind, sid); the three indexes below serve lookups by
        // category, by case-insensitive name and by channel number.
        db.execSQL("CREATE TABLE items(pid INTEGER,kind INTEGER,sid INTEGER,num INTEGER,name TEXT,logo TEXT,cid TEXT,ext TEXT,added INTEGER,rating REAL,year INTEGER,epg TEXT,archive INTEGER,adays INTEGER,url TEXT,genre TEXT,plot TEXT,castx TEXT,PRIMARY KEY(pid,kind,sid))");
        db.execSQL("CREATE INDEX items_cat ON items(pid,kind,cid)");
        db.execSQL("CREATE INDEX items_name ON items(pid,kind,name COLLATE NOCASE)");
        db.execSQL("CREATE INDEX items_num ON items(pid,kind,num)");
        db.execSQL("CREATE TABLE fav(pid INTEGER,kind INTEGER,sid INTEGER,ts INTEGER,PRIMARY KEY(pid,kind,sid))");
        // fav and hist hold at most one row per (pid, kind, sid), so a new history save for the
        // same stream replaces the position rather than adding a row.
        db.execSQL("CREATE TABLE hist(pid INTEGER,kind INTEGER,sid INTEGER,ts INTEGER,pos INTEGER,dur INTEGER,title TEXT,extra TEXT,PRIMARY KEY(pid,kind,sid))");
        // Partial unique index: rid must be unique only when it is non-null and non-empty, so any
        // number of playlists may lack a remote id.
        db.execSQL("CREATE UNIQUE INDEX playlists_rid ON playlists(rid) WHERE rid IS NOT NULL AND rid<>''");
        // locked defaults to -1 and hidden to 0 for rows inserted without those columns.
        db.execSQL("CREATE TABLE catprefs(pid INTEGER,kind INTEGER,cid TEXT,locked INTEGER DEFAULT -1,hidden INTEGER DEFAULT 0,PRIMARY KEY(pid,kind,cid))");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps are cumulative: a version 1 file runs both blocks in order, so rid exists before
        // the version 3 step reads it.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE playlists ADD COLUMN rid TEXT");
        }
        if (oldVersion < 3) {
            // For each rid shared by several playlists only the lowest id survives; child rows are
            // removed first because the subquery needs the duplicate playlist rows. Example: ids 3
            // and 7 both with rid "x" lose every child row with pid 7, then playlist 7.
            for (String table : new String[]{"cats", "items", "fav", "hist", "catprefs"}) {
                db.execSQL("DELETE FROM " + table + " WHERE pid IN (SELECT id FROM playlists p WHERE rid IS NOT NULL AND rid<>'' AND id > (SELECT MIN(id) FROM playlists q WHERE q.rid=p.rid))");
            }
            db.execSQL("DELETE FROM playlists WHERE id IN (SELECT id FROM playlists p WHERE rid IS NOT NULL AND rid<>'' AND id > (SELECT MIN(id) FROM playlists q WHERE q.rid=p.rid))");
            // Created only after the duplicates are gone, since a unique index cannot be built
            // over repeated rids; IF NOT EXISTS keeps it from failing when the index is already
            // there.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS playlists_rid ON playlists(rid) WHERE rid IS NOT NULL AND rid<>''");
        }
    }

    /**
     * Returns the cached state when present, otherwise whether a fav row exists; the result is not
     * stored in favCache here.
     */
    public final boolean isFavorite(int kind, long playlistId, long streamId) {
        String key = makeKey(kind, playlistId, streamId);
        Boolean cached = favCache.get(key);
        if (cached != null) {
            return cached.booleanValue();
        }
        boolean result = false;
        Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM fav WHERE pid=? AND kind=? AND sid=?", new String[]{"" + playlistId, "" + kind, "" + streamId});
        try {
            if (cursor.moveToFirst()) {
                result = true;
            }
            cursor.close();
            return result;
        } catch (Throwable error) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
            }
            throw error;
        }
    }

    /**
     * The new state is the inverse of isFavorite (cache or table), and it is cached before the
     * write is queued so the next read sees it at once.
     */
    public final boolean toggleFavorite(int kind, long playlistId, long streamId) {
        String key = makeKey(kind, playlistId, streamId);
        boolean newState = !isFavorite(kind, playlistId, streamId);
        favCache.put(key, newState);
        long now = System.currentTimeMillis();
        // Goes through runAsync: queued on the write executor from the main thread, run inline on
        // any other thread.
        runAsync(new FavoriteWriter(this, newState, playlistId, kind, streamId, now, key));
        return newState;
    }

    /**
     * Stored favourites come back newest first by ts, then cached toggles are merged in.
     */
    public final ArrayList<Long> getFavorites(long playlistId, int kind) {
        ArrayList<Long> result = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT sid FROM fav WHERE pid=? AND kind=? ORDER BY ts DESC", new String[]{"" + playlistId, "" + kind});
        try {
            while (cursor.moveToNext()) {
                result.add(Long.valueOf(cursor.getLong(0)));
            }
            cursor.close();
            // Cached toggles that may not be written yet take precedence over the stored rows.
            Iterator<Map.Entry<String, Boolean>> it = favCache.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Boolean> entry = it.next();
                // Key parts are pid, kind and sid, in makeKey order. Example: playlistId 4, kind 0
                // and key "4:0:1234" with true removes 1234 from the list and reinserts it at the
                // front; with false it only removes it.
                String[] parts = entry.getKey().split(":");
                if (parts[0].equals("" + playlistId) && parts[1].equals("" + kind)) {
                    Long sid = Long.valueOf(Long.parseLong(parts[2]));
                    // sid is a Long, so this is remove(Object) by value, not removal by index.
                    result.remove(sid);
                    if (entry.getValue().booleanValue()) {
                        // Cached favourites go to the front, and among several of them the order
                        // follows map iteration, not time.
                        result.add(0, sid);
                    }
                }
            }
            return result;
        } catch (Throwable error) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
            }
            throw error;
        }
    }

    /**
     * Writes one hist row per (pid, kind, sid) stamped with the current time; the caches are
     * updated before the asynchronous write so reads see the new position immediately.
     */
    public final void saveHistory(long playlistId, int kind, long streamId, long position, long duration, String title, String extra) {
        ContentValues values = new ContentValues();
        values.put("pid", Long.valueOf(playlistId));
        values.put("kind", Integer.valueOf(kind));
        values.put("sid", Long.valueOf(streamId));
        values.put("ts", Long.valueOf(System.currentTimeMillis()));
        values.put("pos", Long.valueOf(position));
        values.put("dur", Long.valueOf(duration));
        values.put("title", title);
        values.put("extra", extra);
        String key = makeKey(kind, playlistId, streamId);
        // The same array is cached and handed to the writer; getHistoryPosition returns a copy, so
        // callers cannot change the cached one.
        long[] cached = {position, duration};
        posCache.put(key, cached);
        // ConcurrentHashMap rejects null values, so a null extra removes the entry instead of
        // storing it.
        if (extra != null) {
            extraCache.put(key, extra);
        } else {
            extraCache.remove(key);
        }
        runAsync(new PlaybackRunnable(this, values, key, cached, extra, 1));
    }

    /**
     * Returns {position, duration}, or null when no history row exists for the stream.
     */
    public final long[] getHistoryPosition(int kind, long playlistId, long streamId) {
        long[] cached = posCache.get(makeKey(kind, playlistId, streamId));
        if (cached != null) {
            return cached.clone();
        }
        long[] result = null;
        Cursor cursor = getReadableDatabase().rawQuery("SELECT pos,dur FROM hist WHERE pid=? AND kind=? AND sid=?", new String[]{"" + playlistId, "" + kind, "" + streamId});
        try {
            if (cursor.moveToFirst()) {
                result = new long[]{cursor.getLong(0), cursor.getLong(1)};
            }
            cursor.close();
            return result;
        } catch (Throwable error) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
            }
            throw error;
        }
    }

    /**
     * Always looks at kind 2; returns null when there is no row and "" when the row's extra is
     * NULL.
     */
    public final String getHistoryExtra(long playlistId, long streamId) {
        String cached = extraCache.get(makeKey(2, playlistId, streamId));
        if (cached != null) {
            return cached;
        }
        String result = null;
        Cursor cursor = getReadableDatabase().rawQuery("SELECT extra FROM hist WHERE pid=? AND kind=? AND sid=?", new String[]{"" + playlistId, "2", "" + streamId});
        try {
            if (cursor.moveToFirst()) {
                result = getStringOrEmpty(cursor, 0);
            }
            cursor.close();
            return result;
        } catch (Throwable error) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
            }
            throw error;
        }
    }

    public final ArrayList<ItemRef> getRecentHistory(long playlistId, int kind, int limit) {
        ArrayList<ItemRef> result = new ArrayList<>();
        // limit is an int placed straight into the SQL text; rows come newest first.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT sid,ts,pos,dur,title,extra FROM hist WHERE pid=? AND kind=? ORDER BY ts DESC LIMIT " + limit, new String[]{"" + playlistId, "" + kind});
        try {
            while (cursor.moveToNext()) {
                ItemRef ref = new ItemRef();
                ref.id = cursor.getLong(0);
                ref.timestamp = cursor.getLong(1);
                ref.position = cursor.getLong(2);
                ref.duration = cursor.getLong(3);
                // The label stays null for a NULL title, unlike getStringOrEmpty, which would give
                // "".
                ref.label = cursor.isNull(4) ? null : cursor.getString(4);
                if (!cursor.isNull(5)) {
                    cursor.getString(5);
                }
                result.add(ref);
            }
            cursor.close();
            return result;
        } catch (Throwable error) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
            }
            throw error;
        }
    }

    public final ArrayList<Long> getRecentSids(long playlistId, int kind, int limit) {
        ArrayList<Long> result = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT sid FROM hist WHERE pid=? AND kind=? ORDER BY ts DESC LIMIT " + limit, new String[]{"" + playlistId, "" + kind});
        try {
            while (cursor.moveToNext()) {
                result.add(Long.valueOf(cursor.getLong(0)));
            }
            cursor.close();
            return result;
        } catch (Throwable error) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
            }
            throw error;
        }
    }

    /**
     * Updates when the playlist has a positive id, otherwise inserts; a new playlist whose
     * remoteId already exists adopts that row's id, which keeps the unique rid index from
     * rejecting it. Example: id 0 with rid "abc" stored as id 5 updates row 5 and sets id to 5.
     */
    public final void savePlaylist(Playlist playlist) {
        ContentValues values = new ContentValues();
        values.put("name", playlist.name);
        values.put("type", playlist.type);
        values.put("server", playlist.server);
        values.put("backup", playlist.backupServer);
        values.put("user", playlist.username);
        values.put("pass", playlist.password);
        values.put("url", playlist.url);
        values.put("exp", Long.valueOf(playlist.expiresAt));
        values.put("status", playlist.status);
        values.put("maxcons", playlist.maxConnections);
        values.put("info", playlist.accountInfo);
        values.put("loaded", Long.valueOf(playlist.lastRefreshed));
        values.put("rid", playlist.remoteId);
        SQLiteDatabase db = getWritableDatabase();
        if (playlist.id <= 0) {
            Playlist existing = getPlaylistByRid(playlist.remoteId);
            if (existing != null) {
                playlist.id = existing.id;
            }
        }
        if (playlist.id > 0) {
            db.update("playlists", values, "id=?", new String[]{"" + playlist.id});
        } else {
            // insert returns -1 on failure, and that value becomes the playlist id.
            playlist.id = db.insert("playlists", null, values);
        }
    }

    public final void saveCategoryPrefs(int kind, int locked, int hidden, long playlistId, String categoryId) {
        ContentValues values = new ContentValues();
        values.put("pid", Long.valueOf(playlistId));
        values.put("kind", Integer.valueOf(kind));
        values.put("cid", categoryId);
        values.put("locked", Integer.valueOf(locked));
        values.put("hidden", Integer.valueOf(hidden));
        // CONFLICT_REPLACE overwrites any row with the same (pid, kind, cid), so both locked and
        // hidden are replaced together.
        getWritableDatabase().insertWithOnConflict("catprefs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public final Playlist getPlaylistByRid(String rid) {
        // Null or empty rids are never looked up, matching the index, which leaves those values
        // out.
        if (rid == null || rid.isEmpty()) {
            return null;
        }
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM playlists WHERE rid=?", new String[]{rid});
        try {
            Playlist result = cursor.moveToFirst() ? readPlaylist(cursor) : null;
            cursor.close();
            return result;
        } catch (Throwable error) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
            }
            throw error;
        }
    }

    public final ArrayList<Playlist> getPlaylists() {
        ArrayList<Playlist> result = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM playlists ORDER BY id", null);
        try {
            while (cursor.moveToNext()) {
                result.add(readPlaylist(cursor));
            }
            cursor.close();
            return result;
        } catch (Throwable error) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
            }
            throw error;
        }
    }

    public final Playlist getPlaylist(long id) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM playlists WHERE id=?", new String[]{"" + id});
        try {
            Playlist result = cursor.moveToFirst() ? readPlaylist(cursor) : null;
            cursor.close();
            return result;
        } catch (Throwable error) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
            }
            throw error;
        }
    }

    /**
     * Maps each category id to {locked, hidden}; categories without a row are absent from the map.
     */
    public final HashMap<String, int[]> getCategoryPrefs(long playlistId, int kind) {
        HashMap<String, int[]> result = new HashMap<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT cid,locked,hidden FROM catprefs WHERE pid=? AND kind=?", new String[]{"" + playlistId, "" + kind});
        try {
            while (cursor.moveToNext()) {
                result.put(cursor.getString(0), new int[]{cursor.getInt(1), cursor.getInt(2)});
            }
            cursor.close();
            return result;
        } catch (Throwable error) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
            }
            throw error;
        }
    }

    public final int countItems(long playlistId, int kind) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM items WHERE pid=? AND kind=?", new String[]{"" + playlistId, "" + kind});
        try {
            // COUNT(*) always yields exactly one row, so the first row can be read without a
            // check.
            cursor.moveToFirst();
            int result = cursor.getInt(0);
            cursor.close();
            return result;
        } catch (Throwable error) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
            }
            throw error;
        }
    }

    /**
     * One transaction removes the playlist and every child row together, or none of them if a
     * delete throws.
     */
    public final void deletePlaylist(long id) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {"" + id};
        db.beginTransaction();
        try {
            for (String table : new String[]{"cats", "items", "fav", "hist", "catprefs"}) {
                db.delete(table, "pid=?", args);
            }
            db.delete("playlists", "id=?", args);
            try {
                // tkeys is not created by this helper, so a failure here is swallowed and does not
                // roll back the other deletes.
                db.delete("tkeys", "pid=?", args);
            } catch (Exception e) {
                // tkeys is not created by this helper and may be missing.
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Note the order: the key starts with the playlist id although kind is the first parameter.
     * Example: makeKey(0, 4, 1234) gives "4:0:1234".
     */
    public static String makeKey(int kind, long playlistId, long streamId) {
        return playlistId + ":" + kind + ":" + streamId;
    }

    // Writes issued on the main thread are moved to the write executor.
    public static void runAsync(Runnable task) {
        // Only main-thread callers are deferred; if the executor refuses the task, it runs inline
        // instead of being lost.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                writeExecutor.execute(new PlaylistRefresher(5, task));
                return;
            } catch (Throwable error) {
                task.run();
                return;
            }
        }
        task.run();
    }

    /**
     * Reads by column position, so it needs SELECT * in the CREATE TABLE order; rid is read only
     * when a fourteenth column exists, otherwise it becomes "".
     */
    public static Playlist readPlaylist(Cursor c) {
        Playlist playlist = new Playlist();
        playlist.id = c.getLong(0);
        playlist.name = getStringOrEmpty(c, 1);
        playlist.type = getStringOrEmpty(c, 2);
        playlist.server = getStringOrEmpty(c, 3);
        playlist.backupServer = getStringOrEmpty(c, 4);
        playlist.username = getStringOrEmpty(c, 5);
        playlist.password = getStringOrEmpty(c, 6);
        playlist.url = getStringOrEmpty(c, 7);
        playlist.expiresAt = c.getLong(8);
        playlist.status = getStringOrEmpty(c, 9);
        playlist.maxConnections = getStringOrEmpty(c, 10);
        playlist.accountInfo = getStringOrEmpty(c, 11);
        playlist.lastRefreshed = c.getLong(12);
        playlist.remoteId = c.getColumnCount() > 13 ? getStringOrEmpty(c, 13) : "";
        return playlist;
    }

    public static String getStringOrEmpty(Cursor cursor, int column) {
        return cursor.isNull(column) ? "" : cursor.getString(column);
    }
}
