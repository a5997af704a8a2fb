/*
 * Loads one playlist's items of one kind from the database into memory and serves them as
 * categories and filtered lists. Instances are cached per playlist id and kind, so each is built
 * once until invalidate drops it. reloadPrefs re-reads category state for every cached instance
 * but does not re-read items. The constructor fills the all, bySid and byCat indexes, then
 * loadCats builds the provider categories with their lock, hide and color state. cats and list
 * combine those categories with virtual ones such as recent, favourites and catch-up, filtering
 * items by the hidden, locked and kids-mode rules.
 */
package com.pelmefen.app;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class Repo {
    public static final class E {
        public long sid; public int kind; public int num;
        public String name, logo, cid, ext, epg, url;
        public float rating; public int year, adays;
        public long added; public boolean archive;
    }
    public static final class Cat {
        public String key, name, cid; public int count, color;
        public boolean locked, hidden, virt;
    }

    /**
     * Cycled over provider categories by position, so the eleventh category (index 10) gets the
     * first color again.
     */
    public static final int[] COLORS = {
            0xFF29B6F6, 0xFFFF7043, 0xFFAB47BC, 0xFF66BB6A, 0xFFFFCA28,
            0xFF26C6DA, 0xFFEC407A, 0xFF7E57C2, 0xFF9CCC65, 0xFFFFA726
    };

    /**
     * Keyed by "pid:kind", for example "7:1", and touched only inside the synchronized static
     * methods.
     */
    private static final Map<String, Repo> CACHE = new HashMap<>();
    public static synchronized Repo get(Context c, long pid, int kind) {
        String k = pid + ":" + kind;
        Repo r = CACHE.get(k);
        if (r == null) { r = new Repo(c, pid, kind); CACHE.put(k, r); }
        return r;
    }
    public static synchronized void invalidate(long pid) {
        // Drops every kind of the playlist, so the next get reloads its items from the database.
        CACHE.remove(pid + ":0"); CACHE.remove(pid + ":1"); CACHE.remove(pid + ":2");
    }
    public static synchronized void reloadPrefs() {
        // Only categories and their preferences are re-read; items already loaded stay as they
        // are.
        for (Repo r : CACHE.values()) r.loadCats();
    }

    public final long pid; public final int kind;
    public final List<E> all = new ArrayList<>();
    public final Map<Long, E> bySid = new HashMap<>();
    /**
     * Items are grouped by category id in load order, and an item whose cid column is null is
     * grouped under the empty string.
     */
    final java.util.Map<String, List<E>> byCat = new HashMap<>();
    public final List<Cat> provider = new ArrayList<>();
    final java.util.Map<String, Cat> catById = new HashMap<>();

    final Context ctx;
    /**
     * Matched against the whole category name, ignoring case, to lock categories the cats table
     * does not flag; for example "Movies 18+" matches.
     */
    static final java.util.regex.Pattern ADULT =
            java.util.regex.Pattern.compile("(?i).*(xxx|adult|18\\s*\\+|\\+\\s*18|porn|erotic|for adults).*");

    private Repo(Context c, long pid, int kind) {
        ctx = c.getApplicationContext();
        this.pid = pid; this.kind = kind;
        // Live items (kind 0) sort by channel number with numbers of zero or below pushed last,
        // then by insertion order; other kinds keep insertion order.
        try (Cursor cur = Db.get(c).getReadableDatabase().rawQuery(
                "SELECT sid,num,name,logo,cid,ext,added,rating,year,epg,archive,adays,url FROM items "
                + "WHERE pid=? AND kind=? ORDER BY " + (kind == 0
                ? "CASE WHEN num>0 THEN num ELSE 999999999 END, rowid" : "rowid"),
                new String[]{pid + "", kind + ""})) {
            while (cur.moveToNext()) {
                E e = new E();
                e.sid = cur.getLong(0); e.kind = kind; e.num = cur.getInt(1);
                e.name = Db.s(cur, 2); e.logo = cur.isNull(3) ? null : cur.getString(3);
                e.cid = cur.isNull(4) ? "" : cur.getString(4); e.ext = cur.isNull(5) ? null : cur.getString(5);
                e.added = cur.getLong(6); e.rating = cur.getFloat(7); e.year = cur.getInt(8);
                e.epg = cur.isNull(9) ? null : cur.getString(9); e.archive = cur.getInt(10) == 1;
                e.adays = cur.getInt(11); e.url = cur.isNull(12) ? null : cur.getString(12);
                // With a duplicate sid the item stays in all and byCat, but bySid keeps only the
                // last one read.
                all.add(e); bySid.put(e.sid, e);
                List<E> l = byCat.get(e.cid);
                if (l == null) { l = new ArrayList<>(); byCat.put(e.cid, l); }
                l.add(e);
            }
        }
        loadCats();
    }

    synchronized void loadCats() {
        provider.clear(); catById.clear();
        // Each prefs entry is read as [lock, hide], and a lock value below zero means there is no
        // override.
        Map<String, int[]> prefs = Db.get(ctx).catPrefs(pid, kind);
        try (Cursor cur = Db.get(ctx).getReadableDatabase().rawQuery(
                "SELECT cid,name,cnt,adult FROM cats WHERE pid=? AND kind=? ORDER BY pos",
                new String[]{pid + "", kind + ""})) {
            int i = 0;
            while (cur.moveToNext()) {
                Cat c = new Cat();
                c.cid = cur.getString(0); c.key = "c:" + c.cid; c.name = Db.s(cur, 1);
                c.count = cur.getInt(2);
                int[] catPref = prefs.get(c.cid);
                // A stored lock of 0 or 1 wins; otherwise the category locks when the cats table
                // flags it adult or its name matches ADULT.
                c.locked = catPref != null && catPref[0] >= 0 ? catPref[0] == 1 : (cur.getInt(3) == 1 || adult(c.name));
                c.hidden = catPref != null && catPref[1] == 1;
                c.color = COLORS[i % COLORS.length];
                provider.add(c); catById.put(c.cid, c); i++;
            }
        }
    }

    public static boolean adult(String name) {
        return name != null && ADULT.matcher(name).matches();
    }
    public boolean itemLocked(E e) { Cat c = catById.get(e.cid); return c != null && c.locked; }
    boolean itemHidden(E e) { Cat c = catById.get(e.cid); return c != null && c.hidden; }
    static boolean kids(Context c) { return App.prefs(c).getBoolean("kids", false); }
    boolean visible(E e) {
        if (itemHidden(e)) return false;
        // Locked items show only when kids mode is off and Pin.unlocked is set, while hidden items
        // never show.
        if (itemLocked(e) && (kids(ctx) || !Pin.unlocked)) return false;
        return true;
    }

    /**
     * Virtual categories get no cid, so keyLocked and list recognise them only by their key.
     */
    Cat newVirtualCat(String key, String name, int count, int color) {
        Cat v = new Cat(); v.key = key; v.name = name; v.count = count; v.color = color; v.virt = true;
        return v;
    }

    /**
     * Returns virtual categories first, then provider categories in pos order, leaving out hidden
     * ones and, in kids mode, locked ones. The counts for All and Continue Watching come from
     * list, so they respect visibility.
     */
    public synchronized List<Cat> cats() {
        List<Cat> r = new ArrayList<>();
        boolean kids = kids(ctx);
        Db db = Db.get(ctx);
        if (kind == 0) {
            // Recently viewed is read as kind 0 with a limit of 50, the same query as the recent
            // branch of list.
            r.add(newVirtualCat("recent", "Recently Viewed", db.recent(pid, 0, 50).size(), 0xFF90A4AE));
            r.add(newVirtualCat("all", "All", list("all").size(), 0xFFFFFFFF));
            r.add(newVirtualCat("fav", "Favourites", db.favs(pid, 0).size(), 0xFFFFCA28));
            // The Locked entry is left out in kids mode, where locked categories are dropped below
            // as well.
            if (!kids) r.add(newVirtualCat("locked", "Locked", countLocked(), 0xFFE53935));
            r.add(newVirtualCat("catchup", "Catch-up", countArchive(), 0xFF26C6DA));
        } else {
            r.add(newVirtualCat("continue", "Continue Watching", list("continue").size(), 0xFF90A4AE));
            r.add(newVirtualCat("all", "All", list("all").size(), 0xFFFFFFFF));
            r.add(newVirtualCat("fav", "Favourites", db.favs(pid, kind).size(), 0xFFFFCA28));
        }
        for (Cat c : provider) {
            if (c.hidden) continue;
            if (kids && c.locked) continue;
            r.add(c);
        }
        return r;
    }

    /**
     * Sums the cnt column of locked, non-hidden categories instead of counting the items loaded
     * here.
     */
    int countLocked() {
        int n = 0;
        for (Cat c : provider) if (c.locked && !c.hidden) n += c.count;
        return n;
    }
    int countArchive() {
        int n = 0;
        for (E e : all) if (e.archive && visible(e)) n++;
        return n;
    }

    /**
     * True for the Locked virtual key and for "c:<cid>" keys whose category is locked; unknown
     * cids and any other keys give false.
     */
    public boolean keyLocked(String key) {
        if ("locked".equals(key)) return true;
        if (key != null && key.startsWith("c:")) {
            Cat c = catById.get(key.substring(2));
            return c != null && c.locked;
        }
        return false;
    }

    /**
     * Builds a new list on each call. The all, recent, continue, fav and catchup branches filter
     * through visible; the locked and "c:" branches return category items unfiltered, and an
     * unknown key returns an empty list.
     */
    public synchronized List<E> list(String key) {
        List<E> out = new ArrayList<>();
        Db db = Db.get(ctx);
        if (key == null || key.equals("all")) {
            for (E e : all) if (visible(e)) out.add(e);
        } else if (key.equals("recent")) {
            for (long s : db.recent(pid, 0, 50)) {
                E e = bySid.get(s);
                if (e != null && visible(e)) out.add(e);
            }
        } else if (key.equals("continue")) {
            // Kind 1 reads history kind 1; any other kind, such as 2, reads history kind 2.
            for (long s : db.recent(pid, kind == 1 ? 1 : 2, 100)) {
                E e = bySid.get(s);
                if (e != null && visible(e)) out.add(e);
            }
        } else if (key.equals("fav")) {
            for (long s : db.favs(pid, kind)) {
                E e = bySid.get(s);
                if (e != null && visible(e)) out.add(e);
            }
        } else if (key.equals("locked")) {
            for (Cat c : provider) {
                if (c.locked && !c.hidden) {
                    List<E> l = byCat.get(c.cid);
                    if (l != null) out.addAll(l);
                }
            }
        } else if (key.equals("catchup")) {
            for (E e : all) if (e.archive && visible(e)) out.add(e);
        } else if (key.startsWith("c:")) {
            List<E> l = byCat.get(key.substring(2));
            if (l != null) out.addAll(l);
        }
        return out;
    }

    /**
     * A stored url wins; otherwise the address is built from the playlist, live streams in the
     * liveFormat preference (default "ts") and others with the item's ext, and an empty string is
     * returned if the playlist is not found.
     */
    public String url(E e) {
        if (e.url != null && !e.url.isEmpty()) return e.url;
        Pl pl = Db.get(ctx).playlist(pid);
        if (pl == null) return "";
        Net.Xt api = new Net.Xt(pl);
        return kind == 0
                ? api.live(e.sid, App.prefs(ctx).getString("liveFormat", "ts"))
                : api.vod(e.sid, e.ext);
    }
    /**
     * Same as url, except that live streams always use "ts" and ignore the liveFormat preference.
     */
    public String recordUrl(E e) {
        if (e.url != null && !e.url.isEmpty()) return e.url;
        Pl pl = Db.get(ctx).playlist(pid);
        return pl == null ? "" : kind == 0 ? new Net.Xt(pl).live(e.sid, "ts") : new Net.Xt(pl).vod(e.sid, e.ext);
    }
}
