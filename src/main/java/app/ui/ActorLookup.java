/*
 * Resolves actor names to ActorInfo records holding photo, credit and English name, and picks a
 * readable display name. lookupActors answers first from the shared actorCache, then sends the
 * remaining names in one batched request through fetchJson. It fills both the cache and its result
 * array from the reply. chooseName prefers a Latin-only name, then the English name, then a
 * transliteration; getStringField and formatYear turn raw JSON values into display strings.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.StringReader;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class ActorLookup {
    /**
     * Keyed by lowercased name. An entry with neither photo nor English name still counts as
     * looked up, so that name is not fetched again.
     */
    public static final Map actorCache = Collections.synchronizedMap(new HashMap());

    /**
     * Only letters are tested, so an empty string or one made of digits and punctuation counts as
     * Latin; "Amélie 2" gives true.
     */
    public static boolean isLatinOnly(String s) {
    for (int i = 0; i < s.length(); ) {
        int cp = s.codePointAt(i);
        i += Character.charCount(cp);
        if (!Character.isLetter(cp)) continue; // ignore digits, spaces, punctuation
        if (Character.UnicodeScript.of(cp) != Character.UnicodeScript.LATIN) return false;
    }
    return true; // no foreign letters found
}
/**
 * Example: a non-Latin show name with English name " Ivan " gives "Ivan"; with a blank English
 * name and an empty transliteration, the show name is returned unchanged.
 */
public static String chooseName(String showName, String englishName) {
    if (isLatinOnly(showName)) return showName;
    if (englishName != null && !englishName.trim().isEmpty()) return englishName.trim();
    String latin = Transliterator.toLatin(showName);
    return latin.isEmpty() ? showName : latin;
}

/**
 * Returns null for a null object, a missing key, or an entry that is a JsonNull.
 */
public static String getStringField(JsonObject o, String key) {
    if (o == null || !o.has(key)) return null;
    JsonElement e = o.get(key);
    if (e instanceof JsonNull) return null;
    return o.get(key).getAsString();
}

/**
 * A bare year stays as it is, and "2014-03-07T10:00" becomes "7 Mar 2014"; null or any other shape
 * gives an empty string.
 */
public static String formatYear(String date) {
    if (date == null) return "";
    if (date.matches("\\d{4}")) return date;
    if (!date.matches("\\d{4}-\\d{2}-\\d{2}.*")) return "";
    String[] months = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
    int m = Integer.parseInt(date.substring(5, 7));
    int d = Integer.parseInt(date.substring(8, 10));
    // A month outside 1–12, as in "2014-13-01", yields just the year.
    if (m < 1 || m > 12) return date.substring(0, 4);
    return d + " " + months[m - 1] + " " + date.substring(0, 4);
}

    /**
     * Returns one slot per input name, null where nothing useful is known; network or parse
     * failures are swallowed, leaving whatever the cache filled.
     */
    public static ActorInfo[] lookupActors(Context context, ArrayList names) {
        int count = names.size();
        ActorInfo[] results = new ActorInfo[count];
        ArrayList<String> uncached = new ArrayList<>();
        int i = 0;
        while (i < count) {
            String key = ((String) names.get(i)).toLowerCase(Locale.ROOT);
            if (actorCache.containsKey(key)) {
                ActorInfo cached = (ActorInfo) actorCache.get(key);
                results[i] = (cached == null || (cached.photo == null && cached.english == null)) ? null : cached;
            } else if (uncached.size() < 15) {
                uncached.add((String) names.get(i));
            }
            i++;
        }
        if (uncached.isEmpty()) return results;
        try {
            SharedPreferences prefs = AppState.getPrefs(context);
            String base = prefs.getString("actorsBase", "");
            if (base.isEmpty()) base = LicenceSync.getApiBase(context);
            HttpUrl.Builder urlBuilder = HttpUrl.get(base + "/api/actors/people").newBuilder();
            StringBuilder joined = new StringBuilder();
            boolean first = true;
            for (String n : uncached) {
                // Names travel as one "names" parameter joined by '|', e.g. "Ann|Bo".
                if (!first) joined.append('|');
                joined.append(n);
                first = false;
            }
            urlBuilder.addQueryParameter("names", joined.toString());
            JsonObject root = fetchJson(urlBuilder.build());
            if (root != null && root.has("people") && root.get("people") instanceof JsonArray) {
                for (JsonElement elem : root.getAsJsonArray("people")) {
                    if (!(elem instanceof JsonObject)) continue;
                    JsonObject obj = elem.getAsJsonObject();
                    String name = getStringField(obj, "name");
                    if (name == null) continue;
                    ActorInfo info = new ActorInfo();
                    info.photo = getStringField(obj, "photo");
                    info.credit = getStringField(obj, "credit");
                    info.english = getStringField(obj, "en");
                    // An entry flagged retry is returned now but not cached, so the next lookup
                    // asks the server again.
                    if (!obj.has("retry") || !obj.get("retry").getAsBoolean()) {
                        actorCache.put(name.toLowerCase(Locale.ROOT), info);
                    }
                    // Matching here is exact and case-sensitive, unlike the lowercased cache key;
                    // every position holding that name gets the record.
                    i = 0;
                    while (i < count) {
                        if (((String) names.get(i)).equals(name)) {
                            results[i] = (info.photo == null && info.english == null) ? null : info;
                        }
                        i++;
                    }
                }
            }
        } catch (Exception e) {
            // keep partial results
        }
        return results;
    }
    /**
     * Returns null for a non-2xx reply, a missing body or a top-level value that is not a JSON
     * object; the response is closed on every path once obtained.
     */
    public static JsonObject fetchJson(HttpUrl url) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
    OkHttpClient client = LicenceSync.getClient();
    Response response = ThreadPools.executeCall(client, new Request.Builder().url(url).build());
    try {
        if (!response.isSuccessful() || response.body() == null) {
            return null;
        }
        JsonElement parsed = JsonParser.parseReader(new StringReader(response.body().string()));
        return parsed instanceof JsonObject ? parsed.getAsJsonObject() : null;
    } finally {
        response.close();
    }
}
}
