/*
 * Reads an M3U playlist line by line and hands each entry to a Sink as soon as it is complete. An
 * #EXTINF line starts a pending item and fills it from its attributes and display name, #EXTGRP
 * fills a missing group, and the next line not starting with "#" supplies the URL, finishes the
 * item and sends it. Kind is guessed per URL, and each kind numbers its own category ids and sids
 * from 1 in first-seen order. A category is reported to the sink before its first item. Progress
 * is reported every 2000 items and once at the end, and the item count is returned.
 */
package com.pelmefen.app.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Streaming M3U parser (flat file playlists). */
public final class M3uParser {

    /**
     * Matches key="value" pairs; a value cannot contain a double quote, and unquoted attributes
     * are skipped.
     */
    static final Pattern ATTR = Pattern.compile("([A-Za-z0-9_-]+)=\"([^\"]*)\"");

    /** Guess VOD/series from URL and group, else live. */
    public static int kindOf(String url, String group) {
        // Path checks run before the extension check: ".../movie/5.mkv" gives 1, "a.mp4?t=1" under
        // group "TV Series" gives 2, and ".../live/5.ts" gives 0.
        String u = url.toLowerCase(Locale.US);
        if (u.contains("/movie/") || u.contains("/movies/")) return 1;
        if (u.contains("/series/")) return 2;
        String g = group == null ? "" : group.toLowerCase(Locale.US);
        if (u.matches(".*\\.(mp4|mkv|avi|mov|wmv|webm)(\\?.*)?$"))
            return g.contains("series") || g.contains("serie") ? 2 : 1;
        return 0;
    }

    public static int parse(BufferedReader r, Sink sink, XtreamParser.Progress progress) throws IOException {
        List<Map<String, String>> counters = new ArrayList<>();
        // One map per kind 0 to 2, indexed by the value kindOf returns; LinkedHashMap keeps groups
        // in first-seen order.
        for (int i = 0; i < 3; i++) counters.add(new LinkedHashMap<>());
        long[] sids = new long[3];
        int count = 0;

        String line;
        Item pending = null;
        boolean first = true;
        while ((line = r.readLine()) != null) {
            if (first) {
                // Strips a byte order mark so that a first line starting with "#EXTINF" is still
                // recognised.
                if (line.startsWith("\uFEFF")) line = line.substring(1);
                first = false;
            }
            line = line.trim();
            if (line.isEmpty()) continue;
            if (line.startsWith("#EXTINF")) {
                pending = new Item();
                Matcher attrs = ATTR.matcher(line);
                // Starts at the colon after #EXTINF so the name search skips the duration; with no
                // colon, -1 is clamped to 0 below.
                int lastAttrEnd = line.indexOf(':');
                while (attrs.find()) {
                    String key = attrs.group(1).toLowerCase(Locale.US);
                    String val = attrs.group(2);
                    lastAttrEnd = attrs.end();
                    switch (key) {
                        case "tvg-id": pending.epg = val; break;
                        case "tvg-logo":
                        case "logo": if (!val.isEmpty()) pending.logo = val; break;
                        case "group-title": pending.cat = val.trim(); break;
                        // Only a fallback, because a non-empty display name after the comma
                        // replaces it below.
                        case "tvg-name": if (pending.name.isEmpty()) pending.name = val; break;
                        case "tvg-chno":
                        case "channel-number": pending.num = XtreamParser.toInt(val); break;
                        case "catchup-days":
                        case "timeshift":
                            pending.adays = XtreamParser.toInt(val);
                            pending.archive = pending.adays > 0;
                            break;
                    }
                }
                // Display name: text after the first comma following the last attribute
                int comma = line.indexOf(',', Math.max(0, lastAttrEnd));
                // For #EXTINF:-1 tvg-name="A, B",News One the search starts after the closing
                // quote, skips the comma inside the value and yields "News One".
                if (comma >= 0 && comma + 1 < line.length()) {
                    String displayName = line.substring(comma + 1).trim();
                    if (!displayName.isEmpty()) pending.name = displayName;
                }
            } else if (line.startsWith("#EXTGRP:")) {
                // Applies only to an item still pending whose #EXTINF line gave no group-title.
                if (pending != null && (pending.cat == null || pending.cat.isEmpty()))
                    pending.cat = line.substring(8).trim();
            } else if (!line.startsWith("#")) {
                // A URL line with no preceding #EXTINF becomes an item named by the URL itself.
                if (pending == null) { pending = new Item(); pending.name = line; }
                pending.url = line;
                String catName = pending.cat != null && !pending.cat.isEmpty() ? pending.cat : "Uncategorized";
                int kind = kindOf(line, catName);
                pending.kind = kind;
                String categoryId = counters.get(kind).get(catName);
                if (categoryId == null) {
                    // New ids run per kind from 1, so the first live group and the first movie
                    // group are both "1".
                    categoryId = String.valueOf(counters.get(kind).size() + 1);
                    counters.get(kind).put(catName, categoryId);
                    sink.category(kind, categoryId, catName);
                }
                pending.cat = categoryId;
                pending.sid = ++sids[kind];
                // Without tvg-chno or channel-number, num falls back to the per-kind sequence; for
                // example, the third live item gets 3.
                if (pending.num == 0) pending.num = (int) sids[kind];

                String path = line.split("\\?")[0];
                int dot = path.lastIndexOf('.');
                if (dot > path.lastIndexOf('/') && path.length() - dot <= 5)
                    pending.ext = path.substring(dot + 1);
                if (pending.name.isEmpty()) pending.name = "Channel " + pending.sid;
                sink.item(pending);
                count++;
                if (progress != null && count % 2000 == 0) progress.count(count);
                // Cleared so a following bare URL line does not reuse this item's attributes.
                pending = null;
            }
        }
        if (progress != null) progress.count(count);
        return count;
    }
}
