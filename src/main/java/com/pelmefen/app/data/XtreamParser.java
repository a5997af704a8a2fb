package com.pelmefen.app.data;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Потоковый парсер ответов Xtream Codes. JsonReader работает в lenient-режиме,
 * без построения дерева JsonElement.
 */
public final class XtreamParser {

    /**
     * Matches a 19xx or 20xx year at the end of a name, after an opening parenthesis, bracket,
     * dash or space, with an optional closing bracket and trailing whitespace, e.g. "Film (2014)"
     * or "Film 2014" yields 2014.
     */
    static final java.util.regex.Pattern YEAR_IN_NAME =
            java.util.regex.Pattern.compile("[(\\[\\- ]((?:19|20)\\d{2})[)\\]]?\\s*$");
    /**
     * Finds the first 19xx or 20xx run anywhere, e.g. "2014-05-01" yields 2014.
     */
    static final java.util.regex.Pattern YEAR4 =
            java.util.regex.Pattern.compile("((?:19|20)\\d{2})");

    /**
     * Receives the running number of items passed to the sink so far.
     */
    public interface Progress {
        void count(int n);
    }

    static JsonReader reader(Reader r) {
        JsonReader jr = new JsonReader(r);
        // Lenient mode lets Gson accept nonstandard JSON such as unquoted names or single-quoted
        // strings instead of failing the whole response.
        jr.setLenient(true);
        return jr;
    }

    /** Любое значение → строка. Для массива — первое непустое значение. */
    public static String any(JsonReader jr) throws IOException {
        // Booleans become "1"/"0", so later toInt(...) == 1 checks treat true and 1 alike. For
        // arrays, every element is still read so the reader ends past the array, and the first
        // non-null element result is kept; objects inside give null.
        switch (jr.peek()) {
            case NULL:    jr.nextNull(); return null;
            case BOOLEAN: return jr.nextBoolean() ? "1" : "0";
            case STRING:
            case NUMBER:  return jr.nextString();
            case BEGIN_ARRAY:
                String first = null;
                jr.beginArray();
                while (jr.hasNext()) {
                    String v = any(jr);
                    if (first == null) first = v;
                }
                jr.endArray();
                return first;
            default:
                jr.skipValue();
                return null;
        }
    }

    /**
     * Tries an exact integer first, then falls back to a double and truncates, so "4.7" gives 4
     * and "3000000000" saturates to Integer.MAX_VALUE; null or unparsable text gives 0.
     */
    public static int toInt(String v) {
        if (v == null) return 0;
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            try {
                return (int) Double.parseDouble(v.trim());
            } catch (Exception ignore) {
                return 0;
            }
        }
    }

    /**
     * Same fallback as toInt but in long range, so "1.7e9" gives 1700000000.
     */
    public static long toLong(String v) {
        if (v == null) return 0;
        try {
            return Long.parseLong(v.trim());
        } catch (Exception e) {
            try {
                return (long) Double.parseDouble(v.trim());
            } catch (Exception ignore) {
                return 0;
            }
        }
    }

    public static double toDouble(String v) {
        if (v == null) return 0;
        try {
            // A decimal comma is accepted, so "4,5" gives 4.5.
            return Double.parseDouble(v.trim().replace(',', '.'));
        } catch (Exception e) {
            return 0;
        }
    }

    /** [{category_id, category_name}, ...]. Возвращает количество. */
    public static int categories(Reader input, int type, Sink sink) throws IOException {
        JsonReader jr = reader(input);
        // A non-array body, such as an error object, is consumed and reported as zero categories.
        if (jr.peek() != JsonToken.BEGIN_ARRAY) {
            jr.skipValue();
            return 0;
        }
        int n = 0;
        jr.beginArray();
        while (jr.hasNext()) {
            if (jr.peek() != JsonToken.BEGIN_OBJECT) { jr.skipValue(); continue; }
            String id = null, name = null;
            jr.beginObject();
            while (jr.hasNext()) {
                String g = jr.nextName();
                if (g.equals("category_id")) id = any(jr);
                else if (g.equals("category_name")) name = any(jr);
                else jr.skipValue();
            }
            jr.endObject();
            // Entries without category_id are neither sent nor counted; a missing name falls back
            // to the id.
            if (id != null) {
                sink.category(type, id, name != null ? name.trim() : id);
                n++;
            }
        }
        jr.endArray();
        return n;
    }

    /**
     * Стрим items: массив объектов либо объект вида
     * {"12345":{...},"67890":{...}}.
     */
    public static int streams(Reader input, int type, Sink sink, Progress p) throws IOException {
        JsonReader jr = reader(input);
        JsonToken t = jr.peek();
        int n = 0;
        // In the keyed-object form the keys are ignored, since the id comes from the fields inside
        // each object, and no progress is reported.
        if (t == JsonToken.BEGIN_OBJECT) {
            jr.beginObject();
            while (jr.hasNext()) {
                jr.nextName();
                if (jr.peek() != JsonToken.BEGIN_OBJECT) { jr.skipValue(); continue; }
                Item it = one(jr, type);
                if (it != null) { sink.item(it); n++; }
            }
            jr.endObject();
            return n;
        }
        if (t != JsonToken.BEGIN_ARRAY) {
            jr.skipValue();
            return 0;
        }
        jr.beginArray();
        while (jr.hasNext()) {
            if (jr.peek() != JsonToken.BEGIN_OBJECT) { jr.skipValue(); continue; }
            Item it = one(jr, type);
            if (it == null) continue;
            sink.item(it);
            n++;
            // Reports every 2000 items, and once more after the loop with the final total.
            if (p != null && n % 2000 == 0) p.count(n);
        }
        jr.endArray();
        if (p != null) p.count(n);
        return n;
    }

    static Item one(JsonReader jr, int type) throws IOException {
        Item it = new Item();
        it.kind = type;
        String released = null;
        jr.beginObject();
        while (jr.hasNext()) {
            String name = jr.nextName();
            switch (name) {
                case "stream_id":
                case "series_id":   it.sid = toLong(any(jr)); break;
                case "num":         it.num = toInt(any(jr)); break;
                case "name":
                case "title": {
                    // name — главное, title — запасной
                    String v = any(jr);
                    // A "name" value always overwrites, while "title" only fills an empty name, so
                    // the result does not depend on field order.
                    if (v != null && (it.name.isEmpty() || name.equals("name"))) it.name = v.trim();
                    break;
                }
                case "category_id": { String v = any(jr); if (v != null) it.cat = v; break; }
                // category_id wins over category_ids in either order, because category_ids only
                // fills an unset cat; for an array it takes its first value.
                case "category_ids": { String v = any(jr); if (it.cat == null) it.cat = v; break; }
                case "stream_icon":
                case "cover":       { String v = any(jr); if (v != null && !v.isEmpty()) it.logo = v; break; }
                case "epg_channel_id": it.epg = any(jr); break;
                case "container_extension": it.ext = any(jr); break;
                case "tv_archive":  it.archive = toInt(any(jr)) == 1; break;
                case "tv_archive_duration": it.adays = toInt(any(jr)); break;
                case "added":
                case "last_modified": {
                    long v = toLong(any(jr));
                    // Keeps the later of added and last_modified.
                    if (v > it.added) it.added = v;
                    break;
                }
                case "rating_5based": {
                    double v = toDouble(any(jr));
                    // A 5-based rating is doubled to the 10 scale, e.g. 3.5 becomes 7.0, only
                    // while no rating is set; a positive "rating" then overrides it.
                    if (it.rating == 0 && v > 0) it.rating = v * 2;
                    break;
                }
                case "rating": {
                    double v = toDouble(any(jr));
                    if (v > 0) it.rating = v;
                    break;
                }
                case "year":        it.year = toInt(any(jr)); break;
                case "release_date":
                case "releaseDate":
                case "releasedate": released = any(jr); break;
                case "genre":       it.genre = any(jr); break;
                case "plot":        it.plot = any(jr); break;
                case "cast":        it.cast = any(jr); break;
                default:            jr.skipValue();
            }
        }
        jr.endObject();
        // Objects with neither an id nor a name are dropped, and streams does not count them.
        if (it.sid == 0 && it.name.isEmpty()) return null;  // мусорный объект
        // Год: поле > 4 цифры из релиз-даты > из названия "Фильм (2014)" (кроме type 0).
        if (it.year == 0 && released != null) {
            java.util.regex.Matcher m = YEAR4.matcher(released);
            if (m.find()) it.year = toInt(m.group(1));
        }
        // Type 0 items never take a year from their name.
        if (it.year == 0 && type != 0) {
            java.util.regex.Matcher m = YEAR_IN_NAME.matcher(it.name);
            if (m.find()) it.year = toInt(m.group(1));
        }
        return it;
    }

    /** epg_listings → передачи, отсортированные по началу; *_timestamp в секундах. */
    public static List<Prog> epg(Reader input) throws IOException {
        List<Prog> out = new ArrayList<>();
        JsonReader jr = reader(input);
        if (jr.peek() != JsonToken.BEGIN_OBJECT) { jr.skipValue(); return out; }
        jr.beginObject();
        while (jr.hasNext()) {
            // Only the epg_listings array is read; any other key, or an epg_listings that is not
            // an array, is skipped whole.
            if (!jr.nextName().equals("epg_listings")
                    || jr.peek() != JsonToken.BEGIN_ARRAY) { jr.skipValue(); continue; }
            jr.beginArray();
            while (jr.hasNext()) {
                if (jr.peek() != JsonToken.BEGIN_OBJECT) { jr.skipValue(); continue; }
                Prog p = new Prog();
                String start = null, stop = null;
                jr.beginObject();
                while (jr.hasNext()) {
                    switch (jr.nextName()) {
                        case "title":           p.title = B64.text(any(jr)); break;
                        case "description":     p.desc = B64.text(any(jr)); break;
                        case "start":           start = any(jr); break;
                        case "stop":
                        case "end":             stop = any(jr); break;
                        // Timestamps arrive in seconds and are stored in milliseconds, e.g.
                        // 1600000000 becomes 1600000000000.
                        case "start_timestamp": p.start = toLong(any(jr)) * 1000; break;
                        case "stop_timestamp":
                        case "end_timestamp":   p.stop = toLong(any(jr)) * 1000; break;
                        case "has_archive":     p.archive = toInt(any(jr)) == 1; break;
                        case "now_playing":     p.nowPlaying = toInt(any(jr)) == 1; break;
                        default:                jr.skipValue();
                    }
                }
                jr.endObject();
                p.startStr = start;
                // Date strings are only parsed when no timestamp was given; entries whose start
                // stays 0 are dropped below.
                if (p.start == 0 && start != null) p.start = parseTime(start);
                if (p.stop == 0 && stop != null) p.stop = parseTime(stop);
                if (p.start > 0) out.add(p);
            }
            jr.endArray();
        }
        jr.endObject();
        // Collections.sort is stable, so programmes with equal starts keep their input order.
        Collections.sort(out, (a, b) -> Long.compare(a.start, b.start));
        return out;
    }

    static long parseTime(String s) {
        try {
            // Uses the JVM default time zone, and a new formatter each call keeps no state shared
            // between calls; text that does not match returns 0.
            java.text.SimpleDateFormat f =
                    new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
            return f.parse(s).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
