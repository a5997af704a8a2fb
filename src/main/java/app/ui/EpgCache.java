/*
 * Serves a stream's EPG listings from its playlist's Xtream server, using two caches keyed
 * "playlistId:streamId" that each hold a fetch time and a list. getSchedule tries the simple data
 * table first and falls back to the short EPG, then keeps only timed, titled entries sorted by
 * start. fetchShortEpg tries the short EPG first and falls back to the table, then keeps entries
 * that are open-ended or ended under a minute ago. Both maps are touched only under the class
 * lock, which clearCaches also takes, and network failures give empty lists instead of exceptions.
 */
package app.ui;

import android.content.Context;

import app.dispatch.XtreamClient;
import app.iptv.EpgProgram;
import app.iptv.XtreamParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

/** EPG lookups with short-lived in-memory caches. */
public abstract class EpgCache {
    /**
     * Maps "playlistId:streamId" to a two-element array of {Long fetch time, List of live entries}
     * written by fetchShortEpg.
     */
    public static final HashMap shortEpgCache = new HashMap();
    /**
     * Same layout as shortEpgCache, but holds the filtered, start-sorted lists produced by
     * getSchedule.
     */
    public static final HashMap epgCache = new HashMap();

    public static synchronized void clearCaches() {
        epgCache.clear();
        shortEpgCache.clear();
    }

    /** First programme that has started and not yet ended (end 0 = open-ended). */
    @SuppressWarnings("unchecked")
    public static EpgProgram findCurrentProgram(List list) {
        // Example: a 10:00–11:00 programme matches at 10:30, and one with endMillis 0 that started
        // at 9:00 matches at any later time. The first match in list order wins, and an empty list
        // gives null.
        long now = System.currentTimeMillis();
        for (Object obj : list) {
            EpgProgram epgProgram = (EpgProgram) obj;
            if (epgProgram.startMillis <= now && (epgProgram.endMillis == 0 || epgProgram.endMillis > now)) return epgProgram;
        }
        return null;
    }

    /**
     * Returns the parsed get_simple_data_table listings. If the playlist is missing or not Xtream,
     * or any step throws, it returns an empty list. The response is closed even when parsing
     * fails.
     */
    public static ArrayList fetchSimpleTable(Context appCtx, long playlistId, long streamId) {
        final Playlist playlist = AppSession.getInstance(appCtx).getPlaylist(playlistId);
        if (playlist != null && playlist.isXtream()) {
            try {
                XtreamClient client = new XtreamClient(playlist);
                Response response = client.request("action=get_simple_data_table&stream_id=" + streamId);
                try {
                    return XtreamParser.parseEpgListings(response.body().charStream());
                } finally {
                    response.close();
                }
            } catch (Exception e) {}
        }
        return new ArrayList();
    }

    public static List getSchedule(Context appCtx, long playlistId, long streamId) {
        String s = playlistId + ":" + streamId;
        // The lock is released before the network fetch, so two callers that miss at once may both
        // fetch, and the later put wins.
        synchronized (EpgCache.class) {
            Object[] cached = (Object[]) epgCache.get(s);
            // Empty results expire sooner than non-empty ones.
            if (cached != null) {
                List cachedList = (List) cached[1];
                // Example: an empty list cached 90 s ago is stale under its 60 s limit, while a
                // non-empty list stays valid for 10 minutes.
                long ttl = cachedList.isEmpty() ? 60000 : 600000;
                if (System.currentTimeMillis() - (Long) cached[0] < ttl) return cachedList;
            }
        }
        List fetched = fetchSimpleTable(appCtx, playlistId, streamId);
        if (fetched.isEmpty()) {
            // If the short EPG is also empty, fetchShortEpg queries the table again itself, and it
            // caches its own result in shortEpgCache.
            fetched = fetchShortEpg(appCtx, playlistId, streamId);
        }
        List result = fetched;
        List filtered = new ArrayList();
        for (Object obj : result) {
            EpgProgram epgProgram = (EpgProgram) obj;
            // Entries without a start time or title are dropped, so the cached list can be empty
            // even when the server sent data, and it then expires after one minute.
            if (epgProgram.startMillis > 0 && epgProgram.title != null) {
                filtered.add(epgProgram);
            }
        }
        result = filtered;
        // Kind 0 orders ascending by startMillis; sorting the fresh filtered list leaves the
        // fetched list untouched.
        Collections.sort(result, new SortComparator(0));
        synchronized (EpgCache.class) {
            epgCache.put(s, new Object[]{System.currentTimeMillis(), result});
        }
        return result;
    }

    /** Also used as a fallback when simple_data_table returns empty.
     *  Cached for 10 min, or 1 min when the result is empty. */
    public static List fetchShortEpg(Context appCtx, long playlistId, long streamId) {
        // Uses the same key format as getSchedule but a separate map, so neither method's cache
        // entries are seen by the other.
        String cacheKey = playlistId + ":" + streamId;
        synchronized (EpgCache.class) {
            Object[] cached = (Object[]) shortEpgCache.get(cacheKey);
            if (cached != null) {
                List cachedList = (List) cached[1];
                long ttl = cachedList.isEmpty() ? 60000 : 600000;
                if (System.currentTimeMillis() - (Long) cached[0] < ttl) return cachedList;
            }
        }
        List result = new ArrayList();
        Playlist playlist = AppSession.getInstance(appCtx).getPlaylist(playlistId);
        if (playlist != null && playlist.isXtream()) {
            try {
                XtreamClient client = new XtreamClient(playlist);
                // limit=8 caps how many entries the server is asked to return.
                Response response = client.request("action=get_short_epg&stream_id=" + streamId + "&limit=8");
                try {
                    result = XtreamParser.parseEpgListings(response.body().charStream());
                } finally {
                    response.close();
                }
            } catch (Exception e) {}
        }
        // Fallback to simple_data_table when short_epg is also empty
        if (result.isEmpty() && playlist != null && playlist.isXtream()) {
            result = fetchSimpleTable(appCtx, playlistId, streamId);
        }
        // Drop entries that ended more than 60 s ago.
        long now = System.currentTimeMillis();
        ArrayList live = new ArrayList();
        for (Object entry : result) {
            EpgProgram program = (EpgProgram) entry;
            if (program.endMillis == 0 || program.endMillis > now - 60_000) live.add(program);
        }
        synchronized (EpgCache.class) {
            shortEpgCache.put(cacheKey, new Object[]{ System.currentTimeMillis(), live });
        }
        return live;
    }
}
