package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import app.dispatch.XtreamClient;

/**
 * Cached list of items (channels, movies or series) and their categories
 * for one (playlist, kind) pair.
 */
public final class StreamCatalog {
    /** Rotating palette for category rows. */
    public static final int[] categoryColors = {-14043402, -36797, -5552196, -10044566, -13784, -14235942, -1294214,
            -8497214, -6501275, -22746};
    public static final HashMap<String, StreamCatalog> instances = new HashMap<>();
    public static final HashMap<String, Object> instanceLocks = new HashMap<>();
    /** Keys whose cached instance was built before its playlist last changed. */
    public static final HashSet<String> staleKeys = new HashSet<>();
    /** Keys that have a background rebuild queued or running. */
    public static final HashSet<String> refreshingKeys = new HashSet<>();
    /** Time of the last failed build per key. */
    public static final HashMap<String, Long> failedAt = new HashMap<>();
    /** Per-playlist generation, bumped whenever the playlist's data changes. */
    public static final HashMap<Long, Integer> generations = new HashMap<>();
    /** Single background thread for stale-cache rebuilds. */
    public static final ExecutorService rebuildExecutor;
    public static final HashMap<String, StreamCatalog> pendingInstances;
    public static final Pattern adultPattern;
    /** Matches decorative separator rows such as "=====" or "#####" at the start or end of a name. */
    public static final Pattern separatorPattern;
    private static final long FAIL_BACKOFF_MS = 5 * 60 * 1000L;
    /** Key prefix of a real category. */
    private static final String KEY_PREFIX_CATEGORY = "c:";

    public final ArrayList<StreamItem> items = new ArrayList<>();
    /** Lookup of items by stream id. */
    public final ItemIndex index = new ItemIndex();
    public final HashMap<String, ArrayList<StreamItem>> itemsByCategory = new HashMap<>();
    public final ArrayList<Category> categories = new ArrayList<>();
    public final HashMap<String, Category> categoriesById = new HashMap<>();
    /** Shares equal category ids and extensions between items while loading. */
    public final HashMap<String, String> internedStrings = new HashMap<>();
    public final Context appContext;
    public final long playlistId;
    public final int kind;

    static {
        AtomicInteger counter = new AtomicInteger();
        rebuildExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("amore-rebuild", counter));
        pendingInstances = new HashMap<>();
        adultPattern = Pattern.compile("(?i).*(xxx|adult|18\\s*\\+|\\+\\s*18|porn|erotic|for adults).*");
        separatorPattern =
                Pattern.compile("^\\s*([#=*═━─_~\\-+|•●★◆▬]\\s*){3,}.*|.*([#=*═━─_~\\-+|•●★◆▬]\\s*){3,}$");
    }

    /** Builds an instance that only reads the categories; items are not loaded. */
    public StreamCatalog(Context ctx, long playlistId, int kind, int mode) {
        this.appContext = ctx.getApplicationContext();
        this.playlistId = playlistId;
        this.kind = kind;
        reload();
    }

    /**
     * @param forceReload when true and the cached instance is stale, rebuild it
     *                    from the DB instead of returning it.
     */
    public static StreamCatalog getInstance(Context ctx, long playlistId, int kind,
                                            boolean forceReload) {
        // Cache key format shared by every method here: playlist 12, kind 1 gives "12:1".
        final String key = playlistId + ":" + kind;
        final Object lock;
        // The lock object is created under the class lock so two callers for the same key always
        // get the same monitor.
        synchronized (StreamCatalog.class) {
            Object existing = instanceLocks.get(key);
            if (existing == null) { existing = new Object(); instanceLocks.put(key, existing); }
            lock = existing;
        }
        // Serialize DB reload per key while allowing different playlists/kinds to build in parallel.
        synchronized (lock) {
            final int gen;
            synchronized (StreamCatalog.class) {
                // forceReload only matters for a stale key; a fresh cached instance is returned
                // even when forceReload is true.
                boolean staleRetry = forceReload && staleKeys.contains(key);
                StreamCatalog cached = instances.get(key);
                if (cached != null && !staleRetry) return cached;
                // Capture the playlist's generation BEFORE the DB read so a change that
                // races us is detectable below.
                gen = generationOf(playlistId);
            }
            // The build runs outside the class lock, so getCached() and other keys are not blocked
            // during the DB read.
            StreamCatalog built;
            try {
                built = new StreamCatalog(ctx, playlistId, kind);
            } catch (OutOfMemoryError e) {
                // Free the title cache and try once more.
                synchronized(StreamFinder.class){
                    StreamFinder.titleCache.clear();
                }
              System.gc();
                try {
                    built = new StreamCatalog(ctx, playlistId, kind);
              } catch (Throwable x) {
                    // Remember the failure so getCached() backs off from rebuilding this key.
                    synchronized (StreamCatalog.class) { failedAt.put(key, System.currentTimeMillis()); }
                    // Only a failed retry is recorded; an exception other than OutOfMemoryError
                    // from the first attempt propagates without setting failedAt.
                    throw x;
              }
            }
            synchronized (StreamCatalog.class) {
                // Replaces any previous instance; callers that already hold the old one keep using
                // it.
                instances.put(key, built);
                failedAt.remove(key);
                // Only clear staleness if the playlist did not change while we built;
                // otherwise the fresh instance is already stale.
                if (gen == generationOf(playlistId)) staleKeys.remove(key);
                else staleKeys.add(key);
            }
            return built;
        }
    }

    /** Drops stale cached instances of a playlist, except those being rebuilt in the background. */
    public static synchronized void invalidateStale(long playlistId) {
        for (int kind = 0; kind < 3; kind++) {
            final String key = playlistId + ":" + kind;
            // A key with a rebuild queued or running keeps its cached instance.
            if (staleKeys.contains(key) && !refreshingKeys.contains(key)) {
                instances.remove(key);
                staleKeys.remove(key);
            }
        }
    }

    /** Drops all cached instances, of every kind, belonging to a single playlist. */
    public static synchronized void invalidate(long playlistId) {
        // The generation is bumped first, so a getInstance() build already in flight sees the
        // change and stores its result as stale.
        markPlaylistChanged(playlistId);
        for (int kind = 0; kind < 3; kind++) {
            final String key = playlistId + ":" + kind;
            instances.remove(key);
            staleKeys.remove(key);
        }
    }

    /** Current generation for a playlist, defaulting to 0 when never bumped. */
    public static int generationOf(long playlistId) {
        Integer generation = generations.get(playlistId);
        return generation == null ? 0 : generation;
    }

    /**
     * Returns the cached instance at once, stale or not. A stale instance gets at
     * most one background rebuild at a time, and none within the backoff window
     * after a failed build. Without a cached instance the catalog is built
     * synchronously.
     */
    public static StreamCatalog getCached(final Context ctx, final long playlistId, final int kind) {
        final String key = playlistId + ":" + kind;
        final StreamCatalog cached;
        final boolean submitBgRebuild;
        synchronized (StreamCatalog.class) {
            cached = instances.get(key);
            // All decisions are made under the class lock so only one caller can add the key to
            // refreshingKeys and submit a rebuild.
            boolean stale = cached != null && staleKeys.contains(key);
            boolean backoff = false;
            if (stale && !refreshingKeys.contains(key)) {
                Long lastFail = failedAt.get(key);
                // The backoff window includes its end: a failure 300000 ms ago still blocks the
                // rebuild, and the stale instance is returned as is.
                backoff = lastFail != null && System.currentTimeMillis() - lastFail <= FAIL_BACKOFF_MS;
            }
            submitBgRebuild = stale && !refreshingKeys.contains(key) && !backoff;
            if (submitBgRebuild) refreshingKeys.add(key);
        }
        if (cached != null) {
            if (submitBgRebuild) {
                rebuildExecutor.execute(new PendingLoadTask(ctx.getApplicationContext(), playlistId, kind, key));
            }
            return cached;
        }
        // Nothing is cached, so the caller waits for a full build, which can throw if both
        // attempts fail.
        return getInstance(ctx, playlistId, kind, false);
    }

    /**
     * Records that a playlist's data changed: bumps its generation, drops pending
     * instances and marks the cached ones stale.
     */
    public static synchronized void markPlaylistChanged(long playlistId) {
        generations.put(playlistId, generationOf(playlistId) + 1);
        for (int kind = 0; kind < 3; kind++) {
            final String key = playlistId + ":" + kind;
            pendingInstances.remove(key);
            // Only keys with a cached instance need the stale mark; uncached keys are built fresh
            // on next access.
            if (instances.containsKey(key)) staleKeys.add(key);
            // Clearing the failure time lets the next getCached() rebuild at once instead of
            // waiting out the backoff.
            failedAt.remove(key);
        }
    }

    /**
     * reload() re-reads categories and overrides only; item lists stay as loaded.
     */
    public static synchronized void refreshAll() { for (StreamCatalog c : instances.values()) c.reload(); for (StreamCatalog c : pendingInstances.values()) c.reload(); }

    /**
     * System rows use their fixed key as id and have no "c:" prefix, so isLockedCategory() and
     * itemsFor() treat them by their fixed keys.
     */
    public static Category makeCategory(int count, int color, String key, String name){
        Category cat = new Category();
        cat.id = key; cat.key = key;
        cat.name = name;
        cat.count = count;
        cat.color = color;
        cat.isSystem = true;
        return cat;
    }

    /**
     * A null item counts as hidden. Otherwise it is hidden when its category is locked or adult,
     * or its own name matches adultPattern.
     */
    public final boolean isHiddenAdult(StreamItem item){
        if (item == null) return true;
        Category cat = categoriesById.get(item.categoryId);
        boolean locked = isLockedItem(item);
        boolean adultCategory = (cat != null && cat.adult);
        boolean looksAdult = item.name != null && adultPattern.matcher(item.name).matches();

        return locked || adultCategory || looksAdult;
    }

    /**
     * Live (kind 0) gets Recent, All, Favourites, Locked (not in kids mode) and Catch-up; other
     * kinds get Continue Watching, All and Favourites. Real categories follow, without hidden ones
     * and, in kids mode, without locked ones.
     */
    public final synchronized ArrayList<Category> buildCategories() {
        ArrayList<Category> out = new ArrayList<>();
        SharedPreferences sp = AppState.getPrefs(appContext);
        boolean kids = sp.getBoolean("kids", false);
        AppSession store = AppSession.getInstance(appContext);
        if (kind == 0) {
            out.add(makeCategory(store.getRecentSids(playlistId, 0, 50).size(), 0xFF90A4AE, "recent", "Recently Viewed"));
            out.add(makeCategory(itemsFor("all").size(), 0xFFFFFFFF, "all", "All"));
            out.add(makeCategory(store.getFavorites(playlistId, 0).size(), 0xFFFFCA28, "fav", "Favourites"));
            if (!kids) {
                int lockedCount = 0;
                for (Category c : categories) {
                    // Sums the stored per-category count from the cats table rather than counting
                    // loaded items.
                    if (c.locked && !c.hidden) lockedCount += c.count;
                }
                out.add(makeCategory(lockedCount, 0xFFE53935, "locked", "Locked"));
            }
            int catchupCount = 0;
            for (StreamItem i : items) {
                if (i.hasArchive && isVisible(i)) catchupCount++;
            }
            out.add(makeCategory(catchupCount, 0xFF26C6DA, "catchup", "Catch-up"));
        } else {
            out.add(makeCategory(itemsFor("continue").size(), 0xFF90A4AE, "continue", "Continue Watching"));
            out.add(makeCategory(itemsFor("all").size(), 0xFFFFFFFF, "all", "All"));
            out.add(makeCategory(store.getFavorites(playlistId, kind).size(), 0xFFFFCA28, "fav", "Favourites"));
        }
        for (Category c : categories) {
            if (c.hidden) continue;
            if (kids && c.locked) continue;
            out.add(c);
        }
        return out;
    }

    public final boolean isLockedItem(StreamItem i){
        Category cat = categoriesById.get(i.categoryId);
        return cat != null && cat.locked;
    }

    public final boolean isLockedCategory(String key){
        if ("locked".equals(key)) return true;
        // Same prefix as KEY_PREFIX_CATEGORY: "c:17" looks up category id "17".
        if (key != null && key.startsWith("c:")){
            String id = key.substring(2);
            Category cat = categoriesById.get(id);
            return cat != null && cat.locked;
        }
        return false;
    }

    /**
     * Returns a new list on every call; an unknown key gives an empty list and a null key means
     * "all".
     */
    public final synchronized ArrayList<StreamItem> itemsFor(String key){
        ArrayList<StreamItem> list = new ArrayList<>();
        AppSession store = AppSession.getInstance(appContext);
        if (key == null || key.equals("all")){
            for (StreamItem i : items) if (isVisible(i)) list.add(i);
        } else if (key.equals("recent")){
            for (long sid : store.getRecentSids(playlistId, 0, 50)){
                StreamItem i = index.findItem(sid);
                // Ids no longer in the index are skipped; recent rows also leave out locked items
                // even when they are visible.
                if (i != null && isVisible(i) && !isLockedItem(i)) list.add(i);
            }
        } else if (key.equals("continue")){
            // Kind 1 reads progress kind 1; every other kind reads progress kind 2.
            int progressKind = kind == 1 ? 1 : 2;
            for (long sid : store.getRecentSids(playlistId, progressKind, 100)){
                StreamItem i = index.findItem(sid);
                if (i != null && !isLockedItem(i) && isVisible(i)) list.add(i);
            }
        } else if (key.equals("fav")){
            for (long sid : store.getFavorites(playlistId, kind)){
                StreamItem i = index.findItem(sid);
                if (i != null && isVisible(i)) list.add(i);
            }
        } else if (key.equals("locked")){
            // Locked and "c:" lists are copied from itemsByCategory without the isVisible()
            // filter.
            for (Category c : categories){
                if (!c.locked || c.hidden) continue;
                List<StreamItem> sub = itemsByCategory.get(c.id);
                if (sub != null) list.addAll(sub);
            }
        } else if (key.equals("catchup")){
            for (StreamItem i : items) if (i.hasArchive && isVisible(i)) list.add(i);
        } else if (key.startsWith("c:")){
            List<StreamItem> sub = itemsByCategory.get(key.substring(2));
            if (sub != null) list.addAll(sub);
        }
        return list;
    }

    /** Re-read category rows from the DB and reapply the per-category overrides, without re-reading items. */
    public final synchronized void reload() {
        categories.clear();
        categoriesById.clear();
        AppSession session = AppSession.getInstance(appContext);
        // Overrides per category id; each value holds a lock override and a hidden flag.
        HashMap<String, int[]> prefs = session.getCategoryPrefs(playlistId, kind);
        try (Cursor c = session.getReadableDatabase().rawQuery("SELECT cid,name,cnt,adult FROM cats WHERE pid=? AND kind=? ORDER BY pos",
                new String[]{String.valueOf(playlistId), String.valueOf(kind)})) {
            int colorIdx = 0;
            while (c.moveToNext()) {
                Category cat = new Category();
                cat.id = c.getString(0); cat.key = KEY_PREFIX_CATEGORY + cat.id; cat.name = AppSession.getStringOrEmpty(c, 1); cat.count = c.getInt(2);
                int[] override = prefs.get(cat.id);
                // A category is adult when the DB flag is 1 or its name matches adultPattern.
                cat.adult = c.getInt(3) == 1 || (cat.name != null && adultPattern.matcher(cat.name).matches());
                // override[0]: lock override (negative = follow the adult flag), override[1]: hidden flag
                cat.locked = override != null && override[0] >= 0 ? override[0] == 1 : cat.adult;
                cat.hidden = override != null && override[1] == 1;
                // Colours cycle by row position over the 10-entry palette, so the 11th category
                // reuses the first colour.
                cat.color = categoryColors[colorIdx++ % categoryColors.length];
                categories.add(cat); categoriesById.put(cat.id, cat);
            }
        }
    }

    /** The item's playback URL: the stored one when present, else built from the playlist's server. */
    public final String resolveStreamUrl(StreamItem item){
        String url = item.directUrl;
        if (url != null && !url.isEmpty()) return item.directUrl;
        Playlist pl = AppSession.getInstance(appContext).getPlaylist(playlistId);
        // An empty string, not null, when the playlist no longer exists.
        if (pl == null) return "";
        XtreamClient client = new XtreamClient(pl);
        if (kind == 0){
            // Live URLs use the "liveFormat" preference, "hls" by default; other kinds use the
            // item's container extension.
            return client.buildStreamUrl(item.id, AppState.getPrefs(appContext).getString("liveFormat", "hls"));
        }
        return client.vodUrl(item.id, item.containerExtension);
    }

    public final boolean isVisible(StreamItem i){
        Category cat = categoriesById.get(i.categoryId);
        // Checks run in order: hidden category, then separator hiding, then the lock rule.
        if (cat != null && cat.hidden) return false;
        // Separator rows are hidden when the user asked for it.
        if (i.header && AppState.getPrefs(appContext).getBoolean("hideSep", false)) return false;
        // Locked items only show outside kids mode and when AppState.uiForced is set.
        return !isLockedItem(i) || (!AppState.getPrefs(appContext).getBoolean("kids", false) && AppState.uiForced);
    }

    public StreamCatalog(Context ctx, long playlistId, int kind) {
        this.appContext = ctx.getApplicationContext(); this.playlistId = playlistId; this.kind = kind;
        Playlist pl = AppSession.getInstance(ctx).getPlaylist(playlistId);
        // A missing playlist is treated as fetching full data, so archive flags are kept.
        boolean fetchFull = pl == null || pl.isXtream();
        // Live channels are ordered by channel number, numberless ones last.
        String order = kind == 0 ? "CASE WHEN num>0 THEN num ELSE 999999999 END, rowid" : "rowid";
        try (Cursor c = AppSession.getInstance(ctx).getReadableDatabase().rawQuery("SELECT sid,num,name,logo,cid,ext,added,rating,year,epg,archive,adays,url FROM items WHERE pid=? AND kind=? ORDER BY "+order, new String[]{String.valueOf(playlistId), String.valueOf(kind)})) {
            while (c.moveToNext()) {
                StreamItem i = new StreamItem();
                // A null category id becomes "", so such items are grouped under the key "".
                i.kind = kind; i.id = c.getLong(0); i.number = c.getInt(1); i.name = AppSession.getStringOrEmpty(c, 2); i.logoUrl = c.isNull(3) ? null : c.getString(3); i.categoryId = c.isNull(4) ? "" : intern(c.getString(4)); i.containerExtension = c.isNull(5) ? null : intern(c.getString(5));
                i.added = c.getLong(6); i.rating = c.getFloat(7); i.year = c.getInt(8);
                // The epg column is read but not kept.
                if (!c.isNull(9)) c.getString(9);
                // Catch-up is only available when the playlist fetches full data.
                i.hasArchive = c.getInt(10)==1 && fetchFull; i.archiveDays = c.getInt(11); i.directUrl = c.isNull(12)? null : c.getString(12);
                // Separator detection only applies to live channels.
                i.header = kind == 0 && i.name != null && separatorPattern.matcher(i.name).matches();
                items.add(i);
                ArrayList<StreamItem> sub = itemsByCategory.get(i.categoryId);
                if (sub == null) { sub = new ArrayList<>(); itemsByCategory.put(i.categoryId, sub); }
                sub.add(i);
            }
        }
        // Build the id index: sort by stream id and keep one item per id (the last one wins).
        int size = items.size();
        StreamItem[] sorted = items.toArray(new StreamItem[0]);
        // Arrays.sort on objects is stable, so items sharing an id stay in query order and the
        // later one replaces the earlier.
        Arrays.sort(sorted, new SortComparator(1));
        int count = 0;
        for (int idx = 0; idx < size; idx++) {
            // Compacts in place: ids [3,5,5,9] leave count 3 and the second item with id 5 in slot
            // 1.
            if (count != 0) {
                int last = count - 1;
                long lastId = sorted[last].id;
                StreamItem current = sorted[idx];
                if (lastId == current.id) {
                    sorted[last] = current;
                    continue;
                }
            }
            sorted[count] = sorted[idx];
            count++;
        }
        long[] ids = new long[count];
        for (int n = 0; n < count; n++) {
            ids[n] = sorted[n].id;
        }
        // Only the first count slots hold kept items; the rest of sorted is dropped.
        index.sortedItems = Arrays.copyOf(sorted, count);
        index.keys = ids;
        items.trimToSize();
        for (List<StreamItem> sub : itemsByCategory.values()) if (sub instanceof ArrayList) ((ArrayList<StreamItem>) sub).trimToSize();
        // intern() is only used while loading, so the map is emptied to free memory.
        internedStrings.clear();
        // Categories are read after items so the per-category overrides come from the current DB
        // state.
        reload();
    }

    /**
     * Returns the first stored equal string, so items share one instance per category id or
     * extension.
     */
    private String intern(String s) {
        String existing = internedStrings.get(s);
        if (existing != null) return existing;
        internedStrings.put(s, s);
        return s;
    }
}
