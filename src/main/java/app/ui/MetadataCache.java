/*
 * Looks up people and titles on the TMDb v3 web API and turns its JSON into plain lists: cast
 * pairs, director names, TitledId filmography entries and "Title (Year)" labels. Every HTTP call
 * here goes through fetchTmdbJson. findPersonId and resolveTmdbId read the shared cache first and
 * write their answers back, with MISSING standing for a completed lookup that matched nothing.
 * extractCast and findPersonId also store person ids and photo URLs in the cache as a side effect.
 * Names are compared only after normalizeName, so keys and matches ignore accents, case and
 * punctuation.
 */
package app.ui;

import android.content.Context;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.text.Normalizer;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * TMDb lookups (search, cast, directors, filmography) with a shared in-memory
 * cache of person ids, profile photos and resolved title ids.
 */
public abstract class MetadataCache {

    /**
     * The synchronized wrapper lets threads share it. Keys map as follows: "pid:<normalized name>"
     * to a Long id, "photo:<id>" to a URL string, and "id:<type>:<normalized name>:<year>" to an
     * id string. Any of them may hold MISSING instead.
     */
    public static final Map cache = java.util.Collections.synchronizedMap(new HashMap<>());
    /** Cached marker for a lookup that found nothing. */
    public static final Object MISSING = new Object();
    /**
     * Matching ignores case. Leading non-word characters are skipped, and \b needs a
     * whole word, so "(Himself)" and "Host - show" match but "Selfridge" does not.
     */
    public static final Pattern SPECIAL_ROLE_PATTERN = Pattern.compile("^\\W*(self|himself|herself|themselves|themself|host|presenter|contestant)\\b.*", Pattern.CASE_INSENSITIVE);
    /** TV genre ids whose credits are skipped. **/
    public static final java.util.HashSet EXCLUDED_GENRE_IDS = new java.util.HashSet(Arrays.asList(10767, 10763, 10764));

    /** False for self/host-type roles and for credits in an excluded genre. */
    public static boolean isAcceptableMovie(JsonObject node) {
        if (node == null) {
            return false;
        }
        // The character is trimmed before matching, so surrounding spaces don't change the result.
        String character = optString(node, "character");
        if (character != null && SPECIAL_ROLE_PATTERN.matcher(character.trim()).matches()) {
            return false;
        }
        if (node.has("genre_ids") && node.get("genre_ids") instanceof JsonArray) {
            for (JsonElement genre : node.getAsJsonArray("genre_ids")) {
                // Gson's int is boxed to Integer, matching the Integer elements of the set.
                // Elements that aren't numbers throw and are skipped, so they never exclude a
                // credit.
                try {
                    if (EXCLUDED_GENRE_IDS.contains(genre.getAsInt())) {
                        return false;
                    }
                } catch (Exception ignored) {}
            }
        }
        return true;
    }

    public static boolean hasApiKey(Context context) {
        String apiKey = UiUtils.getTmdbKey(context);
        return apiKey != null && !apiKey.isEmpty();
    }

    /**
     * GET against the TMDb v3 API (/3{path}); params are appended in order.
     * A key starting with "eyJ" goes in a bearer header, any other as the
     * api_key query parameter. Throws SecurityException on 401; returns null
     * when the call fails or the body isn't a JSON object.
     */
    public static JsonObject fetchTmdbJson(String apiKey, String path, LinkedHashMap params) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        String url = "https://api.themoviedb.org/3" + path;
        HttpUrl.Builder queryBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            // Keys and values are cast to String, so any other value type fails with
            // ClassCastException.
            for (Map.Entry entry : (Set<Map.Entry>) params.entrySet())
                queryBuilder.addQueryParameter((String) entry.getKey(), (String) entry.getValue());
        }
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.header("accept", "application/json");
        // When api_key is used, it is added after all params, so it is the last query parameter.
        if (apiKey.startsWith("eyJ"))
            requestBuilder.header("Authorization", "Bearer " + apiKey);
        else
            queryBuilder.addQueryParameter("api_key", apiKey);
        OkHttpClient client = LicenceSync.getClient();
        requestBuilder.url(queryBuilder.build());
        // try-with-resources closes the response on every path, including the 401
        // SecurityException and any JSON parse error.
        try (Response response = ThreadPools.executeCall(client, requestBuilder.build())) {
            if (response.code() == 401) throw new SecurityException("401");
            if (!response.isSuccessful()) {
                return null;
            }
            ResponseBody body = response.body();
            if (body == null) {
                return null;
            }
            JsonElement root = JsonParser.parseReader(body.charStream());
            return (root instanceof JsonObject) ? root.getAsJsonObject() : null;
        }
    }

    /**
     * Cast of a credits node as {name, w185 photo URL or null} pairs: adult
     * entries and duplicate ids skipped, at most 30. Each actor's id and
     * photo (MISSING when absent) are cached under "pid:" and "photo:".
     */
    public static ArrayList extractCast(JsonObject sourceNode) {
        ArrayList list = new ArrayList();
        java.util.HashSet seenCastIds = new java.util.HashSet();
        if (sourceNode == null || !sourceNode.has("cast") || !(sourceNode.get("cast") instanceof JsonArray)) {
            return list;
        }
        Iterator iterator = sourceNode.getAsJsonArray("cast").iterator();
        while (iterator.hasNext()) {
            JsonObject member = ((JsonElement)iterator.next()).getAsJsonObject();
            // A credit is skipped as adult only when the flag is present, non-null and true.
            if (member.has("adult") && !(member.get("adult") instanceof JsonNull) && member.get("adult").getAsBoolean()) {
                continue;
            }
            String castName = optString(member, "name");
            // Entries with a blank name or no id are skipped without touching the seen set or the
            // 30-entry cap.
            if (castName != null && !castName.trim().isEmpty() && member.has("id")) {
                long castId = member.get("id").getAsLong();
                // add returns false for an id already listed, so a second credit for the same
                // actor is dropped and the first name and photo win.
                if (!seenCastIds.add(castId)) {
                    continue;
                }
                String profilePath = optString(member, "profile_path");
                String photoUrl = profilePath == null ? null : "https://image.tmdb.org/t/p/w185" + profilePath;
                list.add(new String[]{castName.trim(), photoUrl});
                Map memCache = cache;
                if (memCache != null) {
                    // A later actor with the same normalized name overwrites this id. findPersonId
                    // then answers from this entry without a network call.
                    memCache.put("pid:" + normalizeName(castName), Long.valueOf(castId));
                    memCache.put("photo:" + castId, photoUrl != null ? photoUrl : MISSING);
                }
                if (list.size() >= 30) {
                    break;
                }
            }
        }
        return list;
    }

    /** Up to three distinct director names from the crew array. */
    public static ArrayList extractDirectors(JsonObject sourceNode) {
        ArrayList list = new ArrayList();
        if (sourceNode == null || !sourceNode.has("crew") || !(sourceNode.get("crew") instanceof JsonArray)) {
            return list;
        }
        Iterator iterator = sourceNode.getAsJsonArray("crew").iterator();
        // This is a do-while, so continue jumps to the size check. The loop ends after the third
        // distinct name or when the crew runs out.
        do {
            if (!iterator.hasNext()) break;
            JsonObject member = ((JsonElement)iterator.next()).getAsJsonObject();
            boolean isDirector = "Director".equals(optString(member, "job"));
            // Besides a flat job field, a jobs array counts if any of its object entries has job
            // Director; non-object entries are ignored.
            if (!isDirector && member.has("jobs") && member.get("jobs") instanceof JsonArray) {
                Iterator jobIterator = member.getAsJsonArray("jobs").iterator();
                while (jobIterator.hasNext()) {
                    JsonElement job = ((JsonElement)jobIterator.next());
                    if (job instanceof JsonObject && "Director".equals(optString(job.getAsJsonObject(), "job"))) {
                        isDirector = true;
                    }
                }
            }
            String name = optString(member, "name");
            if (!isDirector || name == null || list.contains(name)) continue;
            list.add(name);
        } while (list.size() < 3);
        return list;
    }

    /**
     * Titles from a person's combined_credits: non-adult cast credits that are
     * acceptable or movies, and crew credits of the Directing department. Both
     * the title and the original title are taken, each once per year.
     */
    public static ArrayList extractFilmography(JsonObject person) {
        ArrayList list = new ArrayList();
        HashSet seen = new HashSet();
        JsonObject credits;
        if (!person.has("combined_credits")) {
            credits = null;
        } else {
            credits = person.getAsJsonObject("combined_credits");
        }
        if (credits == null) {
            return list;
        }
        String[] sections = {"cast", "crew"};
        for (int s = 0; s < 2; s++) {
            String section = sections[s];
            if (!credits.has(section) || !(credits.get(section) instanceof JsonArray)) {
                continue;
            }
            for (JsonElement element : credits.getAsJsonArray(section)) {
                JsonObject credit = element.getAsJsonObject();
                if (credit.has("adult") && !(credit.get("adult") instanceof JsonNull) && credit.get("adult").getAsBoolean()) {
                    continue;
                }
                // Crew credits are kept only for the Directing department. Cast credits are kept
                // when isAcceptableMovie passes or media_type is movie, so a movie credit with a
                // host-type role still gets in.
                if ("crew".equals(section) && !"Directing".equals(optString(credit, "department"))
                        || "cast".equals(section) && !isAcceptableMovie(credit) && !"movie".equals(optString(credit, "media_type"))) {
                    continue;
                }
                // An empty release_date falls back to first_air_date, just as a missing one does.
                String date = optString(credit, "release_date");
                if (date == null || date.isEmpty()) {
                    date = optString(credit, "first_air_date");
                }
                int year;
                // Only a four-digit prefix gives a year: "1995-12-15" gives 1995, while null or
                // "TBA" give 0.
                if (date != null && date.matches("\\d{4}.*")) {
                    year = Integer.parseInt(date.substring(0, 4));
                } else {
                    year = 0;
                }
                // Movie credits carry title/original_title and TV credits carry
                // name/original_name; the key that has a value is used.
                String titleKey = "title";
                if (optString(credit, "title") == null) {
                    titleKey = "name";
                }
                String title = optString(credit, titleKey);
                String originalKey = "original_title";
                if (optString(credit, "original_title") == null) {
                    originalKey = "original_name";
                }
                String[] variants = {title, optString(credit, originalKey)};
                for (int v = 0; v < 2; v++) {
                    String variant = variants[v];
                    if (variant != null && !variant.isEmpty() && TitleFilter.isAllowed(variant)
                            && seen.add(variant.toLowerCase(Locale.ROOT) + "|" + year)) {
                        list.add(new TitledId(year, variant));
                    }
                }
            }
        }
        return list;
    }

    /** Acceptable entries, sorted, as distinct "Title (Year)" labels; at most 12. */
    public static ArrayList buildTitleList(ArrayList list) {
        ArrayList acceptable = new ArrayList();
        for (JsonObject node : (ArrayList<JsonObject>) list) {
            if (isAcceptableMovie(node)) {
                acceptable.add(node);
            }
        }
        // Sorting happens before deduplication and the cap, so SortComparator's order decides
        // which 12 labels survive.
        acceptable.sort(new SortComparator(2));
        AbstractCollection uniqueTitles = new LinkedHashSet();
        for (JsonObject node : (ArrayList<JsonObject>) acceptable) {
            String title = optString(node, "title");
            if (title == null) {
                title = optString(node, "name");
            }
            if (title == null) continue;
            String date = optString(node, "release_date");
            // Only a null date falls back to first_air_date; an empty release_date gives a label
            // with no year.
            if (date == null) {
                date = optString(node, "first_air_date");
            }
            // For example, "Heat" with "1995-12-15" gives "Heat (1995)". The LinkedHashSet drops
            // repeated labels and keeps the order in which they were first seen.
            uniqueTitles.add(title + (date != null && date.length() >= 4 ? " (" + date.substring(0, 4) + ")" : ""));
            if (uniqueTitles.size() >= 12) {
                break;
            }
        }
        ArrayList titles = new ArrayList(uniqueTitles);
        return titles;
    }

    public static String normalizeName(String value) {
        // NFKD splits an accented letter into its base letter plus a combining mark, and \p{M}
        // strips the marks. Each run of characters outside a-z and 0-9 then becomes one space, so
        // "Amélie  Poulain!" gives "amelie poulain". Letters outside a-z, such as Cyrillic, also
        // turn into spaces.
        return Normalizer.normalize(value == null ? "" : value, Normalizer.Form.NFKD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", " ").trim();
    }

    /**
     * Returns 0 for a null node, a missing key, a JsonNull value or any conversion failure.
     */
    public static double optDouble(JsonObject node, String fieldName) {
        double doubleVal = 0;
        try {
            // Gson's getAsDouble also parses numeric strings, so "7.5" gives 7.5; other strings
            // throw and fall back to 0.
            if (node.has(fieldName) && !(node.get(fieldName) instanceof JsonNull)) {
                doubleVal = node.get(fieldName).getAsDouble();
            }
        } catch (Exception ignored) {}
        return doubleVal;
    }

    /**
     * Resolve a person NAME to a TMDb person id (0 when it can't be
     * resolved). Among exact name matches an actor beats others, then the
     * higher popularity wins; results and photos are cached.
     */
    public static long findPersonId(Context context, String actor) {
        long personId;
        boolean bestActing;
        double bestPopularity;
        String key = "pid:" + normalizeName(actor);
        Map personCache = cache;
        Object cached = personCache.get(key);
        if (cached != null) {
            return cached == MISSING ? 0L : ((Long)cached).longValue();
        }
        String apiKey = UiUtils.getTmdbKey(context);
        // A null key returns 0 without caching, so the lookup is tried again on a later call.
        if (apiKey == null) {
            personId = 0L;
        } else {
            long bestId = 0L;
            try {
                JsonObject response = MetadataCache.fetchTmdbJson(apiKey, "/search/person", MetadataCache.mapOf("query", actor, "include_adult", "false"));
                String target = normalizeName(actor);
                if (response != null && response.has("results")) {
                    bestActing = false;
                    bestPopularity = -1.0;
                    Iterator iterator = response.getAsJsonArray("results").iterator();
                    while (iterator.hasNext()) {
                        JsonObject candidate = ((JsonElement)iterator.next()).getAsJsonObject();
                        if (candidate.has("adult") && candidate.get("adult").getAsBoolean()) continue;
                        String name = normalizeName(optString(candidate, "name"));
                        String originalName = normalizeName(optString(candidate, "original_name"));
                        // Only exact matches count: the normalized name or original name must
                        // equal the normalized query.
                        if (!target.equals(name) && !target.equals(originalName)) continue;
                        boolean isActing = "Acting".equals(optString(candidate, "known_for_department"));
                        double popularity = candidate.has("popularity") ? candidate.get("popularity").getAsDouble() : 0.0;
                        // The first match is always taken. After that, an Acting candidate
                        // replaces a non-Acting best whatever its popularity, and a non-Acting one
                        // never replaces an Acting best. Between equals, only strictly higher
                        // popularity wins. For example, a non-Acting best at 50.0 is replaced by
                        // an Acting match at 2.0.
                        if (bestId != 0L && (!isActing || bestActing) && (isActing != bestActing || !(popularity > bestPopularity))) continue;
                        bestId = candidate.get("id").getAsLong();
                        Map photoCache = cache;
                        String cacheKey = "photo:" + bestId;
                        String photoPath = optString(candidate, "profile_path");
                        // Every candidate that becomes best along the way gets its photo cached,
                        // not only the final winner.
                        photoCache.put(cacheKey, photoPath == null ? MISSING : "https://image.tmdb.org/t/p/w185" + photoPath);
                        bestActing = isActing;
                        bestPopularity = popularity;
                    }
                }
                // Only a completed search is cached. A null response or any exception, including a
                // 401 SecurityException, returns 0 and stores nothing, so the next call asks
                // again.
                if (response != null) {
                    personCache.put(key, bestId != 0L ? Long.valueOf(bestId) : MISSING);
                }
                personId = bestId;
            }
            catch (Exception ignored) {
                personId = 0L;
            }
        }
        return personId;
    }

    /**
     * Kratki literal sintakse ({@code MetadataCache.mapOf("query", q)}):
     * parovi kljuc, vrednost u {@link LinkedHashMap} po redosledu.
     */
    public static LinkedHashMap mapOf(String... pairs) {
        LinkedHashMap map = new LinkedHashMap();
        int i = 0;
        // A trailing element without a partner is dropped. A repeated key keeps its first position
        // but takes the later value.
        while (i + 1 < pairs.length) {
            map.put(pairs[i], pairs[i + 1]);
            i += 2;
        }
        return map;
    }

    /**
     * Resolve an item's TMDb id. A clean TMDb id (digits only) passes straight
     * through; otherwise a search/{movie|tv} lookup matches the normalized,
     * cleaned name, filtered by the release year when known. Returns null when
     * nothing matches; results are cached.
     */
    public static String resolveTmdbId(String apiKey, String type, String externalId, String name, int year) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        String cacheKey;
        String tmdbId = null;
        // One to nine digits count as an id and bypass both the cache and the network.
        if (externalId != null && externalId.matches("\\d{1,9}")) {
            return externalId;
        }
        // Trace for "EN - Heat [HD] (1995)": bracket groups containing a letter are removed,
        // giving "EN - Heat (1995)". Next, a leading prefix of two or three capitals followed by
        // -, | or : is removed, giving "Heat (1995)". Finally, a trailing year in brackets or
        // after a dash is removed, giving "Heat". The stripped year is not used; only the year
        // argument filters the search.
        String cleanName = name == null ? "" : name.replaceAll("\\s*[\\[(][^\\])]*[A-Za-z][^\\])]*[\\])]\\s*", " ").trim().replaceFirst("^\\s*[A-Z]{2,3}\\s*[-|:]\\s*", "").replaceFirst("\\s*[-(\\[]\\s*(19|20)\\d\\d\\s*[)\\]]?\\s*$", "").trim();
        if (cleanName.isEmpty()) return null;
        // For example "id:movie:heat:1995"; with year 0 the key ends in ":0" and no year filter is
        // sent.
        cacheKey = "id:" + type + ":" + MetadataCache.normalizeName(cleanName) + ":" + year;
        Map resultCache = cache;
        Object cached = resultCache.get(cacheKey);
        if (cached != null) {
            return cached == MISSING ? null : (String) cached;
        }
        LinkedHashMap searchParams = MetadataCache.mapOf("query", cleanName, "include_adult", "false");
        if (year > 0) {
            searchParams.put("movie".equals(type) ? "year" : "first_air_date_year", "" + year);
        }
        // Unlike findPersonId, network errors and a 401 SecurityException reach the caller and
        // nothing is cached.
        JsonObject info = MetadataCache.fetchTmdbJson(apiKey, "/search/" + type, searchParams);
        if (info != null && info.has("results")) {
            JsonArray results = info.getAsJsonArray("results");
            int n = results.size();
            for (int i = 0; i < n; ++i) {
                JsonObject hit = results.get(i).getAsJsonObject();
                // The first non-adult hit whose normalized title (for movie) or name (for any
                // other type) equals the normalized cleaned name wins. Result order therefore
                // decides between exact namesakes.
                if (hit.has("adult") && hit.get("adult").getAsBoolean() || !MetadataCache.normalizeName(MetadataCache.optString(hit, "movie".equals(type) ? "title" : "name")).equals(MetadataCache.normalizeName(cleanName))) continue;
                tmdbId = MetadataCache.optString(hit, "id");
                break;
            }
        }
        if (info != null) {
            resultCache.put(cacheKey, tmdbId != null ? tmdbId : MISSING);
        }
        return tmdbId;
    }

    public static String optString(JsonObject node, String fieldName) {
        // Numbers and booleans come back in string form, so an id of 949 gives "949".
        if (node != null && node.has(fieldName) && !(node.get(fieldName) instanceof JsonNull)) {
            return node.get(fieldName).getAsString();
        }
        return null;
    }
}
