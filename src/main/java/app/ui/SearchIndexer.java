package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Title index for a playlist: tkeys(pid,kind,sid,y,k) holds every normalized
 * title variant of the playlist's kind 1/2 items. It is built in the background
 * and stamped with the playlist's fetch time under tidx:pid. Searches look keys
 * up in it when it is current and otherwise scan the items table directly.
 */
public abstract class SearchIndexer {

    /**
     * A single worker thread means queued index builds run one after another and never overlap.
     */
    public static final ExecutorService indexExecutor = Executors.newSingleThreadExecutor(
            new NamedThreadFactory("amore-index", new AtomicInteger()));
    /**
     * Guards rebuildIndex so that only one build touches tkeys at a time.
     */
    public static final Object indexLock = new Object();

    /** Build/rebuild the name-matching index for pid, in SQL. tkeys(pid,kind,
     *  sid,y,k) is rebuilt in place from a plain-column scan of items in
     *  2000-row cursor pages, one transaction per page, and abandoned if the
     *  playlist changes mid-build. Every normalized variant of every title is
     *  stored, so queries match by exact key. On an error the partial rows are
     *  deleted. Marked complete by the tidx:pid stamp. */
    public static void rebuildIndex(Context context, long playlistId) {
        // The freshness check is made inside the lock, so a queued duplicate build returns as soon
        // as an earlier one has stamped the current fetch time.
        synchronized (indexLock) {
            // Skip if another thread already rebuilt for the current fetchTime.
            if (isIndexCurrent(context, playlistId)) return;
            // Nothing is built or stamped while playlistRefreshRunning is set; the index stays
            // non-current, so searches keep scanning.
            if (UiUtils.playlistRefreshRunning) return;
            Playlist playlist = AppSession.getInstance(context).getPlaylist(playlistId);
            // A missing playlist gives 0, and any non-positive fetch time returns early, since no
            // stamp could ever match it.
            long fetchTime = playlist == null ? 0 : playlist.lastRefreshed;
            if (fetchTime <= 0) return;
            // The build thread runs at the lowest priority so it yields CPU to other threads.
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
            SQLiteStatement insert = null;
            try {
                SQLiteDatabase database = AppSession.getInstance(context).getWritableDatabase();
                database.execSQL("CREATE TABLE IF NOT EXISTS tkeys(pid INTEGER,kind INTEGER,sid INTEGER,y INTEGER,k TEXT)");
                database.execSQL("CREATE INDEX IF NOT EXISTS tkeys_k ON tkeys(pid,k)");
                // The stamp is removed before the rows, and it is written again only after every
                // page has been inserted.
                AppState.getPrefs(context).edit().remove("tidx:" + playlistId).commit();
                database.delete("tkeys", "pid=?", new String[]{String.valueOf(playlistId)});
                insert = database.compileStatement(
                        "INSERT INTO tkeys(pid,kind,sid,y,k) VALUES(?,?,?,?,?)");
                // The rowid cursor starts below any real rowid, so the first page begins at the
                // smallest one.
                long rowid = -1;
                while (true) {
                    // Copy only the plain columns; titles are normalized after
                    // the cursor is closed.
                    ArrayList<Object[]> raw = new ArrayList<>(2000);
                    // This is keyset paging: each page resumes after the last rowid seen, so pages
                    // never overlap even though rows are inserted between them.
                    Cursor cursor = AppSession.getInstance(context).getReadableDatabase().rawQuery(
                            "SELECT rowid,kind,sid,name,year FROM items WHERE pid=? AND kind IN (1,2) AND rowid>? ORDER BY rowid LIMIT 2000",
                            new String[]{String.valueOf(playlistId), String.valueOf(rowid)});
                    //noinspection TryFinallyCanBeTryWithResources
                    try {
                        while (cursor.moveToNext()) {
                            rowid = cursor.getLong(0);
                            raw.add(new Object[]{
                                    cursor.getInt(1), cursor.getLong(2),
                                    AppSession.getStringOrEmpty(cursor, 3), cursor.getInt(4)});
                        }
                    } finally {
                        cursor.close();
                    }
                    // An empty page ends the build. A playlist with no kind 1/2 items still gets
                    // stamped, with zero keys.
                    if (raw.isEmpty()) break;
                    // There is one transaction per 2000-row page, so a failure rolls back only the
                    // current page.
                    database.beginTransaction();
                    try {
                        for (Object[] row : raw) {
                            String name = (String) row[2];
                            // A positive year column wins; otherwise the year is parsed from the
                            // title.
                            int year = (Integer) row[3] > 0 ? (Integer) row[3] : StreamFinder.parseYear(name);
                            ArrayList<String> variants = StreamFinder.extractTitleVariants(name);
                            for (String key : variants) {
                                // The compiled statement is reused for every key, so its bindings
                                // are cleared first.
                                insert.clearBindings();
                                insert.bindLong(1, playlistId);
                                insert.bindLong(2, (Integer) row[0]);
                                insert.bindLong(3, (Long) row[1]);
                                insert.bindLong(4, year);
                                insert.bindString(5, key);
                                insert.executeInsert();
                            }
                        }
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                    // Stop if the playlist was removed or refetched mid-build.
                    Playlist check = AppSession.getInstance(context).getPlaylist(playlistId);
                    // This returns without writing a stamp. Rows already inserted remain, but the
                    // index is not treated as current, so they go unused.
                    if (check == null) return;
                    if (check.lastRefreshed != fetchTime) return;
                }
                // The stamp is written only after the last page. A synchronous commit means a
                // search right after this sees the index as current.
                context.getApplicationContext().getSharedPreferences("amore2", Context.MODE_PRIVATE)
                        .edit().putLong("tidx:" + playlistId, fetchTime).commit();
            } catch (Throwable t) {
                // On any failure this playlist's rows are deleted. The stamp was already removed,
                // so searches fall back to scanning.
                try {
                    AppSession.getInstance(context).getWritableDatabase()
                            .delete("tkeys", "pid=?", new String[]{String.valueOf(playlistId)});
                } catch (Throwable ignored) {}
            } finally {
                // The statement is closed however the build ends.
                if (insert != null) insert.close();
            }
        }
    }

    /** Match titledIds against the playlist's items. With a current index the
     *  normalized keys are looked up in tkeys; otherwise items are scanned page
     *  by page with progressive results, and an index build is scheduled. */
    public static void search(Context context, long playlistId, List<TitledId> titledIds,
                       ActorResultsApplier applier, BooleanSupplier isStale) {
        // Each normalized title maps to every requested id that produced it. Duplicate titles
        // share one key.
        HashMap<String, List<Integer>> keyMap = new HashMap<>();
        for (TitledId titledId : titledIds) {
            if (titledId == null) continue;
            // Bracket tags become spaces before normalizing. A null title yields "" and is
            // skipped.
            String keyTitle = titledId.title == null ? "" : StreamFinder.normalizeTitle(StreamFinder.bracketTags.matcher(titledId.title).replaceAll(" "));
            if (keyTitle.isEmpty()) continue;
            List<Integer> ids = keyMap.get(keyTitle);
            if (ids == null) { ids = new ArrayList<>(); keyMap.put(keyTitle, ids); }
            ids.add(titledId.id);
        }
        // With no usable keys, an empty final result is delivered at once, and no scan or index
        // build follows.
        if (keyMap.isEmpty()) {
            applier.applyResults(new ArrayList<long[]>(), true);
            return;
        }
        // If the index read fails, the search falls through to the full scan below.
        if (isIndexCurrent(context, playlistId)) {
            try {
                applier.applyResults(queryKeys(context, playlistId, keyMap), true);
                return;
            } catch (Throwable ignored) {
                // index unreadable → scan below
            }
        }
        ArrayList<long[]> results = new ArrayList<>();
        // Deduplicates on type:streamId, so a row reached through several variants is reported
        // once.
        HashSet<String> matchedKeys = new HashSet<>();
        long lastRowid = -1;
        boolean anyItem = false;
        int reported = 0;
        int idleSkips = 0;
        while (true) {
            Cursor cursor = AppSession.getInstance(context).getReadableDatabase().rawQuery(
                    "SELECT rowid,kind,sid,name,year FROM items WHERE pid=? AND kind IN (1,2) AND rowid>? ORDER BY rowid LIMIT 2000",
                    new String[]{"" + playlistId, "" + lastRowid});
            //noinspection TryFinallyCanBeTryWithResources
            try {
                while (cursor.moveToNext()) {
                    anyItem = true;
                    lastRowid = cursor.getLong(0);
                    int type = cursor.getInt(1);
                    long streamId = cursor.getLong(2);
                    String name = AppSession.getStringOrEmpty(cursor, 3);
                    // -1 marks an unknown year. The title is parsed only when some key actually
                    // hits.
                    int rowYear = cursor.getInt(4) > 0 ? cursor.getInt(4) : -1;
                    for (String key : StreamFinder.extractTitleVariants(name)) {
                        List<Integer> ids = keyMap.get(key);
                        if (ids == null) continue;
                        if (rowYear < 0) rowYear = StreamFinder.parseYear(name);
                        // Ids are tried in request order, and the first plausible one claims the
                        // row for this key.
                        for (int bestId : ids) {
                            if (!StreamFinder.isPlausibleMatch(type, rowYear, bestId, key)) continue;
                            if (matchedKeys.add("" + type + ":" + streamId)) {
                                results.add(new long[]{type, streamId});
                            }
                            break; // one match per key per row
                        }
                    }
                }
            } finally {
                cursor.close();
            }
            // An empty page means the scan is done. anyItem is then reset for the next page.
            if (!anyItem) break;
            anyItem = false;
            // Stop as soon as the task is cancelled or the thread interrupted.
            CancellableTasks call = ThreadPools.currentCall.get();
            // On cancellation, the matches found so far are delivered as the final result.
            if ((call != null && call.cancelled) || Thread.currentThread().isInterrupted()) {
                applier.applyResults(results, true);
                scheduleIndex(context, playlistId);
                return;
            }
            // A stale query ends without delivering results.
            if (isStale.getAsBoolean()) {
                scheduleIndex(context, playlistId);
                return;
            }
            // Throttle: report when new matches arrived, otherwise every 5th page
            if (results.size() > reported || ++idleSkips % 5 == 0) {
                reported = results.size();
                // A copy is sent so that later additions don't change a list already handed to the
                // applier.
                applier.applyResults(new ArrayList<>(results), false);
            }
        }
        applier.applyResults(results, true);
        // Index not current: build it in the background for later searches
        scheduleIndex(context, playlistId);
    }

    /** Build the title index in the background. */
    public static void scheduleIndex(Context context, long playlistId) {
        // Non-positive playlist ids never get an index.
        if (playlistId <= 0) return;
        // The queued task holds the application context rather than the caller's.
        Context appCtx = context.getApplicationContext();
        indexExecutor.execute(new BackgroundTask(appCtx, playlistId, 2));
    }

    /** Key lookups into the SQL name index: IN lookups on the (pid,k) index in
     *  batches of 400 keys, plausibility re-checked over the hits. */
    public static ArrayList<long[]> queryKeys(Context context, long playlistId, HashMap<String, List<Integer>> keyMap) {
        ArrayList<long[]> results = new ArrayList<>();
        HashSet<String> matchedKeys = new HashSet<>();
        ArrayList<String> keys = new ArrayList<>(keyMap.keySet());
        // Batches of 400 keep each query at 401 bound parameters, under SQLite's default limit of
        // 999.
        for (int offset = 0; offset < keys.size(); offset += 400) {
            List<String> batch = keys.subList(offset, Math.min(keys.size(), offset + 400));
            String[] binds = new String[batch.size() + 1];
            binds[0] = "" + playlistId;
            StringBuilder inClause = new StringBuilder();
            for (int i = 0; i < batch.size(); i++) {
                binds[i + 1] = batch.get(i);
                inClause.append(i == 0 ? "?" : ",?");
            }
            Cursor cursor = AppSession.getInstance(context).getReadableDatabase().rawQuery(
                    "SELECT kind,sid,y,k FROM tkeys WHERE pid=? AND k IN (" + inClause + ")", binds);
            //noinspection TryFinallyCanBeTryWithResources
            try {
                while (cursor.moveToNext()) {
                    int type = cursor.getInt(0);
                    long streamId = cursor.getLong(1);
                    int year = cursor.getInt(2);
                    String key = cursor.getString(3);
                    // k matched one of the requested keys, so keyMap has an entry for it.
                    for (int bestId : keyMap.get(key)) {
                        if (!StreamFinder.isPlausibleMatch(type, year, bestId, key)) continue;
                        if (matchedKeys.add("" + type + ":" + streamId)) {
                            results.add(new long[]{type, streamId});
                        }
                        break;
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return results;
    }

    /** Persisted-index freshness: tidx:pid stamps the fetchTime the SQL tkeys
     *  table was built from. */
    public static boolean isIndexCurrent(Context context, long playlistId) {
        Playlist playlist = AppSession.getInstance(context).getPlaylist(playlistId);
        // The -1 default can never equal a positive fetch time, so an absent stamp always reads as
        // not current.
        return playlist != null && playlist.lastRefreshed > 0
                && AppState.getPrefs(context).getLong("tidx:" + playlistId, -1) == playlist.lastRefreshed;
    }
}
