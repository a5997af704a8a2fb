/*
 * Reads an M3U playlist line by line and turns each media URL line into an ItemRecord handed to
 * the ContentWriter, creating category rows on first use. An #EXTINF line builds a pending record
 * from its quoted attributes and its title, a following #EXTGRP line can fill its group, and the
 * next non-comment line supplies the URL and completes it. Each URL is classed as live, movie or
 * series, and categories and stream ids are numbered separately per class. Progress is reported
 * every 2000 items and once more with the final count at end of input.
 */
package app.iptv;

import app.dispatch.LoadProgressCallback;
import app.ui.ContentWriter;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class M3uParser {
    /**
     * Matches key="value" pairs whose keys are letters, digits, underscore or hyphen; values
     * cannot hold a double quote, and unquoted key=value text is not picked up.
     */
    public static final Pattern attributePattern = Pattern.compile("([A-Za-z0-9_-]+)=\"([^\"]*)\"");

    public static void parse(BufferedReader reader, ContentWriter contentWriter, LoadProgressCallback progress) throws IOException {
        String existingGroup;
        int type;
        // One category map per content type: 0 = live, 1 = movie, 2 = series
        ArrayList categoryMaps = new ArrayList();
        for (int index = 0; index < 3; index++) {
            categoryMaps.add(new LinkedHashMap());
        }
        boolean firstLine = true;
        // counters[type] holds the last stream id given out for that class, so the first item of
        // each class gets 1.
        long[] counters = new long[3];
        int count = 0;
        // The record waiting for its URL line; it is reset to null after each URL so attributes
        // never carry over to the next entry.
        ItemRecord current = null;
        while (true) {
            String line = reader.readLine();
            if (line != null) {
                if (firstLine) {
                    // Only the first line can carry a byte order mark; removing it keeps a leading
                    // '#' at position 0.
                    if (line.startsWith("\ufeff")) {
                        line = line.substring(1);
                    }
                    firstLine = false;
                }
                String trimmed = line.trim();
                if (!trimmed.isEmpty()) {
                    if (trimmed.startsWith("#EXTINF")) {
                        ItemRecord entry = new ItemRecord();
                        Matcher matcher = attributePattern.matcher(trimmed);
                        // titleStart begins at the index of character 58 (or -1) and then moves to
                        // the end of each attribute match, so a comma inside a quoted value such
                        // as group-title="News, Local" is not taken as the title separator.
                        int titleStart = trimmed.indexOf(58);
                        while (matcher.find()) {
                            String key = matcher.group(1).toLowerCase(Locale.US);
                            String value = matcher.group(2);
                            titleStart = matcher.end();
                            switch (key) {
                                case "catchup-days":
                                case "tvg-rec":
                                case "timeshift":
                                    // The three day-count keys share one value and the largest
                                    // wins, e.g. catchup-days="3" with tvg-rec="5" gives 5;
                                    // non-numeric text counts as 0.
                                    entry.catchupDays = Math.max(entry.catchupDays, XtreamParser.parseIntOrZero(value));
                                    if (entry.catchupDays > 0) {
                                        entry.hasCatchup = true;
                                    }
                                    break;
                                case "catchup-type":
                                case "catchup":
                                    // An empty value, "none" in any case, or "0" leaves the flag
                                    // untouched; any other value such as "default" turns catchup
                                    // on.
                                    if (!value.isEmpty() && !value.equalsIgnoreCase("none") && !value.equals("0")) {
                                        entry.hasCatchup = true;
                                    }
                                    break;
                                case "tvg-id":
                                    entry.epgChannelId = value;
                                    break;
                                case "group-title":
                                    entry.category = value.trim();
                                    break;
                                case "logo":
                                case "tvg-logo":
                                    if (!value.isEmpty()) {
                                        entry.iconUrl = value;
                                    }
                                    break;
                                case "tvg-chno":
                                case "channel-number":
                                    entry.number = XtreamParser.parseIntOrZero(value);
                                    break;
                                case "tvg-name":
                                    if (entry.name.isEmpty()) {
                                        entry.name = value;
                                    }
                                    break;
                                case "catchup-source":
                                    if (!value.isEmpty()) {
                                        entry.hasCatchup = true;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        // A catchup flag without a day count, in any attribute order, defaults to 7 days.
                        if (entry.hasCatchup && entry.catchupDays == 0) {
                            entry.catchupDays = 7;
                        }
                        // The title follows the first comma after the attributes
                        int commaIndex = trimmed.indexOf(44, Math.max(0, titleStart));
                        // tvg-name is only a fallback: a non-empty title after the comma replaces
                        // it, while a trailing comma or a blank title keeps it.
                        if (commaIndex >= 0 && commaIndex + 1 < trimmed.length()) {
                            String title = trimmed.substring(commaIndex + 1).trim();
                            if (!title.isEmpty()) {
                                entry.name = title;
                            }
                        }
                        current = entry;
                    } else if (trimmed.startsWith("#EXTGRP:")) {
                        // #EXTGRP only fills a missing or empty group-title of the pending entry
                        // and is ignored when no #EXTINF came before it.
                        if (current != null && ((existingGroup = current.category) == null || existingGroup.isEmpty())) {
                            current.category = trimmed.substring(8).trim();
                        }
                    } else if (!trimmed.startsWith("#")) {
                        // A bare URL with no preceding #EXTINF becomes its own entry, named by the
                        // URL text.
                        if (current == null) {
                            current = new ItemRecord();
                            current.name = trimmed;
                        }
                        current.url = trimmed;
                        String group = current.category;
                        String categoryName = (group == null || group.isEmpty()) ? "Uncategorized" : current.category;
                        // Checked in order: a /movie/ or /movies/ path is movie (1), a /series/
                        // path is series (2), a video-file extension (optionally followed by a
                        // query) is series when the category contains "serie" and movie otherwise,
                        // and anything else is live (0). Example: ".../clip.mkv?t=1" in "Kids
                        // Series" gives 2, ".../live/5.ts" gives 0.
                        String lowerUrl = trimmed.toLowerCase(Locale.US);
                        if (lowerUrl.contains("/movie/") || lowerUrl.contains("/movies/")) {
                            type = 1;
                        } else if (!lowerUrl.contains("/series/")) {
                            String lowerCategory = categoryName == null ? "" : categoryName.toLowerCase(Locale.US);
                            if (!lowerUrl.matches(".*\\.(mp4|mkv|avi|mov|wmv|webm)(\\?.*)?$")) {
                                type = 0;
                            } else if (!lowerCategory.contains("series") && !lowerCategory.contains("serie")) {
                                type = 1;
                            } else {
                                type = 2;
                            }
                        } else {
                            type = 2;
                        }
                        current.type = type;
                        // Ids are per class in order of first appearance: under live, "News" then
                        // "Sports" get "1" and "2", while a movie "News" gets its own "1"; the
                        // record's category then becomes that id.
                        Map categoryIds = (Map) categoryMaps.get(type);
                        String categoryId = (String) categoryIds.get(categoryName);
                        if (categoryId == null) {
                            categoryId = String.valueOf(((Map) categoryMaps.get(type)).size() + 1);
                            categoryIds.put(categoryName, categoryId);
                            contentWriter.insertCategory(type, categoryId, categoryName);
                        }
                        current.category = categoryId;
                        long sequence = counters[type] + 1;
                        counters[type] = sequence;
                        current.streamId = sequence;
                        // A zero channel number (tvg-chno absent, 0 or unparsable) falls back to
                        // the per-class sequence.
                        if (current.number == 0) {
                            current.number = (int) sequence;
                        }
                        String path = trimmed.split("\\?")[0];
                        int dotIndex = path.lastIndexOf(46);
                        // The extension is kept only when dotIndex lies after the last index of
                        // character 47 and path.length() - dotIndex is at most 5, so one to four
                        // characters: a 20-character path with dotIndex 16 yields four.
                        if (dotIndex > path.lastIndexOf(47) && path.length() - dotIndex <= 5) {
                            current.extension = path.substring(dotIndex + 1);
                        }
                        // Reached only when neither tvg-name nor a title gave a name, e.g. the
                        // third live item becomes "Channel 3".
                        if (current.name.isEmpty()) {
                            current.name = "Channel " + current.streamId;
                        }
                        contentWriter.insertItem(current);
                        current = null;
                        count++;
                        if (count % 2000 == 0) {
                            progress.reportProgress(count);
                        }
                    }
                }
            } else {
                // The final count is always reported, even when it is 0 or already reported as a
                // multiple of 2000.
                progress.reportProgress(count);
                return;
            }
        }
    }
}
