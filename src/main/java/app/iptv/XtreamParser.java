/*
 * Streams JSON from an Xtream-style server with Gson's lenient JsonReader and turns it into
 * category rows, ItemRecords and lists of EpgProgram. Each reader walks the tokens once, keeps the
 * keys it knows and skips the rest, and a top-level value of the wrong shape is skipped rather
 * than read. Scalars pass through readString, which reduces arrays, numbers and booleans to text,
 * and the parse...OrZero helpers turn that text into numbers, with 0 for anything unusable;
 * callers then treat 0 as absent. Categories and items go straight to the ContentWriter, while
 * guide entries are collected, filtered and sorted before being returned.
 */
package app.iptv;

import android.util.Base64;

import app.dispatch.LoadProgressCallback;
import app.ui.ContentWriter;
import app.ui.SortComparator;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class XtreamParser {
    /**
     * Takes a year at the very end of a name after '(', '[', '-' or a space, with an optional
     * closing bracket: "Heat (1995)" and "Heat [2001] " match, "Heat1995" does not.
     */
    public static final Pattern trailingYearPattern = Pattern.compile("[(\\[\\- ]((?:19|20)\\d{2})[)\\]]?\\s*$");
    /**
     * Finds the first 19xx or 20xx run anywhere, e.g. "2015-06-01" gives 2015; a run inside a
     * longer number also matches.
     */
    public static final Pattern yearPattern = Pattern.compile("((?:19|20)\\d{2})");

    // Reads a scalar value as text; for an array the first element is used.
    public static String readString(JsonReader jsonReader) throws IOException {
        // An array is read for its first element, strings and numbers as strings, a boolean as
        // "1"/"0" and null as null. Any other value is skipped and yields null.
        switch (jsonReader.peek()) {
            case BEGIN_ARRAY:
                break;
            case STRING:
            case NUMBER:
                return jsonReader.nextString();
            case BOOLEAN:
                return jsonReader.nextBoolean() ? "1" : "0";
            case NULL:
                jsonReader.nextNull();
                return null;
            default:
                jsonReader.skipValue();
                return null;
        }
        // The array is consumed completely so the reader ends on the next token; nested arrays
        // recurse, and the first non-null element wins, e.g. [null, 7] gives "7" and [["a"], "b"]
        // gives "a".
        jsonReader.beginArray();
        String first = null;
        while (jsonReader.hasNext()) {
            String value = readString(jsonReader);
            if (first == null) {
                first = value;
            }
        }
        jsonReader.endArray();
        return first;
    }

    /**
     * Expects a top-level array of objects; any other top-level value is skipped and nothing is
     * written, and non-object elements are skipped too.
     */
    public static void parseCategories(Reader reader, int type, ContentWriter contentWriter) throws IOException {
        String name;
        JsonReader jsonReader = new JsonReader(reader);
        jsonReader.setLenient(true);
        if (jsonReader.peek() != JsonToken.BEGIN_ARRAY) {
            jsonReader.skipValue();
            return;
        }
        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            if (jsonReader.peek() != JsonToken.BEGIN_OBJECT) {
                jsonReader.skipValue();
            } else {
                jsonReader.beginObject();
                String categoryId = null;
                String categoryName = null;
                while (jsonReader.hasNext()) {
                    String key = jsonReader.nextName();
                    if (key.equals("category_id")) {
                        categoryId = readString(jsonReader);
                    } else if (key.equals("category_name")) {
                        categoryName = readString(jsonReader);
                    } else {
                        jsonReader.skipValue();
                    }
                }
                jsonReader.endObject();
                // Entries without category_id are dropped; a missing name falls back to the id,
                // e.g. {"category_id": 12} is stored with id "12" and name "12".
                if (categoryId != null) {
                    if (categoryName == null) {
                        name = categoryId;
                    } else {
                        name = categoryName.trim();
                    }
                    contentWriter.insertCategory(type, categoryId, name);
                }
            }
        }
        jsonReader.endArray();
    }

    /**
     * Returns an empty list when the top level is not an object or holds no epg_listings array.
     */
    public static ArrayList parseEpgListings(Reader reader) throws IOException {
        ArrayList programs = new ArrayList();
        JsonReader jsonReader = new JsonReader(reader);
        jsonReader.setLenient(true);
        if (jsonReader.peek() != JsonToken.BEGIN_OBJECT) {
            jsonReader.skipValue();
            return programs;
        }
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            // nextName is consumed in the condition, so the else branch skips the value of any
            // other key, and also an epg_listings value that is not an array.
            if (jsonReader.nextName().equals("epg_listings") && jsonReader.peek() == JsonToken.BEGIN_ARRAY) {
                jsonReader.beginArray();
                while (jsonReader.hasNext()) {
                    if (jsonReader.peek() != JsonToken.BEGIN_OBJECT) {
                        jsonReader.skipValue();
                    } else {
                        EpgProgram epgProgram = new EpgProgram();
                        // Title and description start as "" and stay non-null, since decodeText
                        // maps null to "".
                        epgProgram.title = "";
                        epgProgram.description = "";
                        jsonReader.beginObject();
                        String end = null;
                        String start = null;
                        while (jsonReader.hasNext()) {
                            String key = jsonReader.nextName();
                            switch (key) {
                                case "description":
                                    epgProgram.description = decodeText(readString(jsonReader));
                                    break;
                                case "start_timestamp":
                                    // Unix seconds become milliseconds, e.g. 1000 gives 1000000;
                                    // unparsable text gives 0, which the fallback below treats as
                                    // missing.
                                    epgProgram.startMillis = parseLongOrZero(readString(jsonReader)) * 1000;
                                    break;
                                case "stop_timestamp":
                                case "end_timestamp":
                                    epgProgram.endMillis = parseLongOrZero(readString(jsonReader)) * 1000;
                                    break;
                                case "end":
                                case "stop":
                                    end = readString(jsonReader);
                                    break;
                                case "start":
                                    start = readString(jsonReader);
                                    break;
                                case "title":
                                    epgProgram.title = decodeText(readString(jsonReader));
                                    break;
                                case "has_archive":
                                    epgProgram.hasArchive = parseIntOrZero(readString(jsonReader)) == 1;
                                    break;
                                case "now_playing":
                                    parseIntOrZero(readString(jsonReader));
                                    break;
                                default:
                                    jsonReader.skipValue();
                                    break;
                            }
                        }
                        jsonReader.endObject();
                        epgProgram.startText = start;
                        // Fall back to the formatted times when no timestamps were given
                        if (epgProgram.startMillis == 0 && start != null) {
                            epgProgram.startMillis = parseTimestamp(start);
                        }
                        if (epgProgram.endMillis == 0 && end != null) {
                            epgProgram.endMillis = parseTimestamp(end);
                        }
                        // Entries whose start is still 0, because neither a timestamp nor a
                        // parsable start text was given, are dropped; the end may stay 0.
                        if (epgProgram.startMillis > 0) {
                            programs.add(epgProgram);
                        }
                    }
                }
                jsonReader.endArray();
            } else {
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        Collections.sort(programs, new SortComparator(8));
        return programs;
    }

    /**
     * Precondition: the reader is on BEGIN_OBJECT, and the whole object is consumed. A repeated
     * key overwrites the earlier value unless its case guards against that. Returns null when the
     * object has neither a non-zero stream id nor a name.
     */
    public static ItemRecord readVodInfo(JsonReader jsonReader, int type) throws IOException {
        ItemRecord itemRecord = new ItemRecord();
        itemRecord.type = type;
        jsonReader.beginObject();
        String releaseDate = null;
        while (jsonReader.hasNext()) {
            String key = jsonReader.nextName();
            switch (key) {
                case "release_date":
                case "releaseDate":
                case "releasedate":
                    // Kept only for the year fallback after the loop.
                    releaseDate = readString(jsonReader);
                    break;
                case "catchup_days":
                case "tv_archive_duration":
                    itemRecord.catchupDays = parseIntOrZero(readString(jsonReader));
                    break;
                case "container_extension":
                    itemRecord.extension = readString(jsonReader);
                    break;
                case "rating": {
                    double rating = parseDoubleOrZero(readString(jsonReader));
                    if (rating > 0.0d) {
                        itemRecord.rating = rating;
                    }
                    break;
                }
                case "series_id":
                case "stream_id":
                    // Both keys share the field, so whichever appears last wins.
                    itemRecord.streamId = parseLongOrZero(readString(jsonReader));
                    break;
                case "last_modified":
                case "added": {
                    long added = parseLongOrZero(readString(jsonReader));
                    // The newest of added and last_modified is kept, e.g. 100 then 250 gives 250.
                    if (added > itemRecord.addedAt) {
                        itemRecord.addedAt = added;
                    }
                    break;
                }
                case "num":
                    itemRecord.number = parseIntOrZero(readString(jsonReader));
                    break;
                case "cast":
                    itemRecord.cast = readString(jsonReader);
                    break;
                case "name":
                case "title": {
                    String name = readString(jsonReader);
                    // name wins over title in either order: {"title":"A","name":"B"} and
                    // {"name":"B","title":"A"} both give "B"; title only fills an empty name.
                    if (name != null && (itemRecord.name.isEmpty() || key.equals("name"))) {
                        itemRecord.name = name.trim();
                    }
                    break;
                }
                case "plot":
                    itemRecord.plot = readString(jsonReader);
                    break;
                case "year":
                    itemRecord.year = parseIntOrZero(readString(jsonReader));
                    break;
                case "cover":
                case "stream_icon": {
                    String icon = readString(jsonReader);
                    if (icon != null && !icon.isEmpty()) {
                        itemRecord.iconUrl = icon;
                    }
                    break;
                }
                case "genre":
                    itemRecord.genre = readString(jsonReader);
                    break;
                case "has_archive":
                case "catchup":
                case "tv_archive": {
                    String archive = readString(jsonReader);
                    // A number above 0 after truncation ("0.5" counts as 0), "true" or "yes" set
                    // the flag; each of the three keys overwrites it, so the last one present
                    // decides.
                    itemRecord.hasCatchup = archive != null && (parseIntOrZero(archive) > 0 || archive.equalsIgnoreCase("true") || archive.equalsIgnoreCase("yes"));
                    break;
                }
                case "category_ids": {
                    String categoryIds = readString(jsonReader);
                    // category_ids only fills an unset category (its first element for an array),
                    // while category_id replaces it whenever non-null, so category_id wins in
                    // either order.
                    if (itemRecord.category == null) {
                        itemRecord.category = categoryIds;
                    }
                    break;
                }
                case "rating_5based": {
                    double rating = parseDoubleOrZero(readString(jsonReader));
                    // A 5-based rating is doubled to the 10 scale, e.g. 4.1 gives 8.2, but only
                    // while no positive rating has been read; a later positive rating still
                    // overwrites it.
                    if (itemRecord.rating == 0.0d && rating > 0.0d) {
                        itemRecord.rating = rating * 2.0d;
                    }
                    break;
                }
                case "category_id": {
                    String categoryId = readString(jsonReader);
                    if (categoryId != null) {
                        itemRecord.category = categoryId;
                    }
                    break;
                }
                case "epg_channel_id":
                    itemRecord.epgChannelId = readString(jsonReader);
                    break;
                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        // Year fallbacks run in order: the explicit year, then the first year found in
        // release_date, then a trailing year in the name for types other than 0.
        if (itemRecord.streamId != 0 || !itemRecord.name.isEmpty()) {
            if (itemRecord.year == 0 && releaseDate != null) {
                Matcher matcher = yearPattern.matcher(releaseDate);
                if (matcher.find()) {
                    itemRecord.year = parseIntOrZero(matcher.group(1));
                }
            }
            // Non-live items may carry the year at the end of their name
            if (itemRecord.year == 0 && type != 0) {
                Matcher trailingMatcher = trailingYearPattern.matcher(itemRecord.name);
                if (trailingMatcher.find()) {
                    itemRecord.year = parseIntOrZero(trailingMatcher.group(1));
                }
            }
            return itemRecord;
        }
        return null;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone; any failure, including null
     * text, gives 0.
     */
    public static long parseTimestamp(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text).getTime();
        } catch (Exception unused) {
            return 0;
        }
    }

    /**
     * Xtream EPG titles and descriptions come Base64-encoded (UTF-8); text that is not valid
     * Base64 is returned as it is, and null gives "".
     */
    public static String decodeText(String text) {
        if (text == null) {
            return "";
        }
        try {
            return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException notBase64) {
            return text;
        }
    }

    /**
     * Accepts an array of item objects or an object whose values are item objects under any keys;
     * other top-level values are skipped. Only the array form reports progress, every 2000 items
     * and once with the total.
     */
    public static void parseVodStreams(BufferedReader reader, int type, ContentWriter contentWriter, LoadProgressCallback progress) throws IOException {
        JsonReader jsonReader = new JsonReader(reader);
        jsonReader.setLenient(true);
        JsonToken token = jsonReader.peek();
        if (token != JsonToken.BEGIN_ARRAY) {
            if (token == JsonToken.BEGIN_OBJECT) {
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    jsonReader.nextName();
                    // The keys are ignored, and non-object values are skipped.
                    if (jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
                        ItemRecord item = readVodInfo(jsonReader, type);
                        if (item != null) {
                            contentWriter.insertItem(item);
                        }
                    } else {
                        jsonReader.skipValue();
                    }
                }
                jsonReader.endObject();
                return;
            }
            jsonReader.skipValue();
            return;
        }
        jsonReader.beginArray();
        int count = 0;
        while (jsonReader.hasNext()) {
            if (jsonReader.peek() != JsonToken.BEGIN_OBJECT) {
                jsonReader.skipValue();
            } else {
                ItemRecord item = readVodInfo(jsonReader, type);
                // Items that readVodInfo rejects are neither written nor counted.
                if (item != null) {
                    contentWriter.insertItem(item);
                    count++;
                    if (count % 2000 == 0) {
                        progress.reportProgress(count);
                    }
                }
            }
        }
        jsonReader.endArray();
        progress.reportProgress(count);
    }

    public static double parseDoubleOrZero(String text) {
        if (text == null) {
            return 0.0d;
        }
        try {
            // A comma decimal separator is accepted, e.g. " 7,5 " gives 7.5; null or unparsable
            // text gives 0.
            return Double.parseDouble(text.trim().replace(',', '.'));
        } catch (Exception unused) {
            return 0.0d;
        }
    }

    public static int parseIntOrZero(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception unused) {
            try {
                // Text that is not a plain integer is retried as a double and truncated: "8.9"
                // gives 8, "1e3" gives 1000, and "3000000000" saturates to Integer.MAX_VALUE
                // through the cast; anything else gives 0.
                return (int) Double.parseDouble(text.trim());
            } catch (Exception unused2) {
                return 0;
            }
        }
    }

    public static long parseLongOrZero(String text) {
        if (text == null) {
            return 0L;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (Exception unused) {
            try {
                // Same fallback as parseIntOrZero, for long: "1.7E9" gives 1700000000 and "12.9"
                // gives 12.
                return (long) Double.parseDouble(text.trim());
            } catch (Exception unused2) {
                return 0L;
            }
        }
    }
}
