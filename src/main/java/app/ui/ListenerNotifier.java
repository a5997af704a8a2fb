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

public abstract class ListenerNotifier {
    /**
     * Keys are names lowercased with Locale.ROOT. An entry with neither a photo nor an English
     * name still stays cached, so that name is not requested again, but lookups return null for
     * it.
     */
    public static final Map actorCache = Collections.synchronizedMap(new HashMap());

    /**
     * Only letters are checked, so digits, spaces and punctuation never make this false. An empty
     * or letter-free string returns true.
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
 * Preference order: the show name if it is already Latin, then a non-blank trimmed English name,
 * then a transliteration. The show name is the fallback when the transliteration comes back empty.
 */
public static String chooseName(String showName, String englishName) {
    if (isLatinOnly(showName)) return showName;
    if (englishName != null && !englishName.trim().isEmpty()) return englishName.trim();
    String t = Transliterator.toLatin(showName);
    return t.isEmpty() ? showName : t;
}

/**
 * Returns null for a null object, a missing key, or an entry that is a j1.e_2.
 */
public static String getStringField(j1.f_2 o, String key) {
    if (o == null || !o.h.containsKey(key)) return null;
    j1.c_2 e = o.i(key);
    if (e instanceof j1.e_2) return null;
    return o.i(key).g();
}

/**
 * "1999" is returned as is. "2014-03-07T..." becomes "7 Mar 2014", because the day is parsed as an
 * int and loses its leading zero. A month outside 1..12 gives only the year, and any other shape
 * gives "".
 */
public static String formatYear(String date) {
    if (date == null) return "";
    if (date.matches("\\d{4}")) return date;
    if (!date.matches("\\d{4}-\\d{2}-\\d{2}.*")) return "";
    String[] months = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
    int m = Integer.parseInt(date.substring(5, 7));
    int d = Integer.parseInt(date.substring(8, 10));
    if (m < 1 || m > 12) return date.substring(0, 4);
    return d + " " + months[m - 1] + " " + date.substring(0, 4);
}

    /**
     * The results array lines up with names by index. At most 15 uncached names go into one
     * request, so any beyond that stay null until a later call.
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
        // Any exception from here on keeps the cache hits and the entries filled so far.
        try {
            SharedPreferences sp = AppState.getPrefs(context);
            String base = sp.getString("actorsBase", "");
            // An empty "actorsBase" preference falls back to the general API base.
            if (base.isEmpty()) base = AppHelper.getApiBase(context);
            H1.o_2 parser = new H1.o_2();
            parser.e(null, base + "/api/actors/people");
            H1.o_2 built = parser.b().f();
            StringBuilder joined = new StringBuilder();
            boolean first = true;
            for (String n : uncached) {
                // Names are sent as one parameter separated by '|', for example "Ana|Bo".
                if (!first) joined.append('|');
                joined.append(n);
                first = false;
            }
            built.a("names", joined.toString());
            j1.f_2 root = fetchJson(built.b());
            if (root != null && root.h.containsKey("people") && root.i("people") instanceof j1.b_2) {
                for (j1.c_2 elem : (ArrayList<j1.c_2>) root.j("people").h) {
                    if (!(elem instanceof j1.f_2)) continue;
                    j1.f_2 obj = elem.e();
                    String name = getStringField(obj, "name");
                    if (name == null) continue;
                    ActorInfo info = new ActorInfo();
                    info.photo = getStringField(obj, "photo");
                    info.credit = getStringField(obj, "credit");
                    info.english = getStringField(obj, "en");
                    // Entries with the "retry" flag set are returned but not cached, so the next
                    // call asks for them again.
                    if (!obj.h.containsKey("retry") || !obj.i("retry").a()) {
                        actorCache.put(name.toLowerCase(Locale.ROOT), info);
                    }
                    // Reuses i. Here names are matched exactly, not lowercased, and every position
                    // holding that name is filled.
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
     * Returns null for an unsuccessful response, a missing body, or JSON whose root is not an
     * object.
     */
    public static j1.f_2 fetchJson(H1.p_2 url) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
    H1.t_2 client = AppHelper.getClient();
    Map tags = new LinkedHashMap();
    ArrayList headerList = new ArrayList(20);
    H1.n_2 headers = new H1.n_2((String[]) headerList.toArray(new String[0]));
    byte[] emptyBody = I1.b_2.a;
    Map requestTags;
    if (tags.isEmpty()) {
        requestTags = u1.o_2.h;
    } else {
        requestTags = Collections.unmodifiableMap(new LinkedHashMap(tags));
    }
    H1.y_2 response = ThreadPools.execute(client, new H1.w_2(url, "GET", headers, null, requestTags));
    try {
        if (!response.w() || response.n == null) {
            return null;
        }
        j1.c_2 parsed = com.bumptech.glide.e_2.t(new StringReader(response.n.z()));
        return parsed instanceof j1.f_2 ? parsed.e() : null;
    } finally {
        // Runs on every path, including the early null return and parse failures.
        response.close();
    }
}
}
