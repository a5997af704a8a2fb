/*
 * Keeps a device licence and its server-defined playlists in step with a remote API over OkHttp.
 * fetchConfig registers the device when it has no id and key, requests its config, and
 * re-registers once after a 401. It falls back to cached preferences on network errors or other
 * status codes. applyConfig stores the status, plan, expiry and licence token, then fetches the
 * playlist list and hands it to syncPlaylists, which merges it into the local AppSession store.
 * Device credentials, cached config, fingerprints and the active playlist id all live in shared
 * preferences. The static synchronized methods share the class lock.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Static helpers only; every member is static and reached through the class.
 */
public abstract class LicenceSync {
    public static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");
    /**
     * Built lazily by getClient and then reused by every request in this class.
     */
    public static OkHttpClient client;

    /**
     * Merges playlists that point at the same source. Xtream playlists are keyed on the normalized
     * lower-cased server, username and password, and M3U playlists on the trimmed URL. The first
     * playlist seen for each key is kept. A later one with the same key is folded into it and
     * deleted, but only when both have a non-null remoteId and the two ids are equal or either is
     * empty.
     */
    public static synchronized void dedupePlaylists(Context ctx, AppSession db) {
        SharedPreferences sp = AppState.getPrefs(ctx);
        ArrayList<Playlist> all = db.getPlaylists();
        HashMap<String, Playlist> kept = new HashMap<>();
        Iterator<Playlist> it = all.iterator();
        while (it.hasNext()) {
            Playlist p = it.next();
            String key = p.isXtream() ? "x|" + HttpUtils.normalizeServerUrl(p.server).toLowerCase(Locale.US) + "|" + p.username + "|" + p.password : "m|" + p.url.trim();
            Playlist first = kept.get(key);
            boolean sameServer = first != null && p.remoteId != null && first.remoteId != null && (p.remoteId.isEmpty() || first.remoteId.isEmpty() || p.remoteId.equals(first.remoteId));
            // A later duplicate whose remoteId is null or conflicts is left in the store untouched
            // and is not added to the map, so each later candidate is compared only with the first
            // one.
            if (first == null || !sameServer) {
                if (first == null) {
                    kept.put(key, p);
                }
            } else {
                // Gaps in the kept playlist are filled from the duplicate before it is saved, so a
                // remote id or backup server is not lost with the deleted copy.
                if (first.remoteId.isEmpty() && !p.remoteId.isEmpty()) {
                    first.remoteId = p.remoteId;
                }
                if (first.backupServer.isEmpty() && !p.backupServer.isEmpty()) {
                    first.backupServer = p.backupServer;
                }
                db.savePlaylist(first);
                // The stored active pointer is moved to the survivor before the duplicate is
                // deleted, so it never refers to a removed id.
                if (sp.getLong("active", -1) == p.id) {
                    sp.edit().putLong("active", first.id).commit();
                }
                db.deletePlaylist(p.id);
                StreamCatalog.invalidate(p.id);
            }
        }
    }

    public static String getApiBase(Context ctx) {
        String b = AppState.getPrefs(ctx).getString("apiBase", "");
        if (b.isEmpty()) {
            b = "https://server.example";
        }
        while (b.endsWith("/")) {
            b = b.substring(0, b.length() - 1);
        }
        return b;
    }

    public static String getDeviceId(Context ctx) {
        return AppState.getPrefs(ctx).getString("deviceId", "");
    }

    public static String getDeviceKey(Context ctx) {
        return AppState.getPrefs(ctx).getString("deviceKey", "");
    }

    /**
     * True only when both the id and the key are non-empty; registerDevice returns early on this.
     */
    public static boolean hasCredentials(Context ctx) {
        return !getDeviceId(ctx).isEmpty() && !getDeviceKey(ctx).isEmpty();
    }

    /**
     * Example: an expiry 12 hours ahead gives exp - now = 43200000, which is below 46800000, and
     * now is well before exp + 259200000, so renewal is due. Without a stored token, or with
     * status "expired", it is never due.
     */
    public static boolean isLicenceRenewalDue(Context ctx) {
        SharedPreferences sp = AppState.getPrefs(ctx);
        boolean blocked = "expired".equals(sp.getString("cfgStatus", ""));
        if (blocked || sp.getString("licTok", "").isEmpty()) {
            return false;
        }
        long exp = sp.getLong("licExp", 0);
        long now = System.currentTimeMillis();
        // due from 13 hours before the licence expiry until 3 days after it
        return now < exp + 259200000L && exp - now < 46800000L;
    }

    public static boolean isExpired(Context ctx) {
        return "expired".equals(AppState.getPrefs(ctx).getString("cfgStatus", ""));
    }

    /** A licence status stored by applyConfig that is not "expired". */
    public static boolean isVerified(Context ctx) {
        String status = AppState.getPrefs(ctx).getString("cfgStatus", "");
        return !status.isEmpty() && !"expired".equals(status);
    }

    /**
     * The hardware address of eth0 or wlan0 as "aa:bb:cc:dd:ee:ff", or "" when none is readable
     * (newer Android versions hide it behind a fixed placeholder).
     */
    public static String getMac(Context ctx) {
        // eth0 is tried before wlan0, so a wired address is preferred when both are readable.
        for (String name : new String[]{"eth0", "wlan0"}) {
            try {
                java.net.NetworkInterface ni = java.net.NetworkInterface.getByName(name);
                byte[] hw = ni == null ? null : ni.getHardwareAddress();
                if (hw == null || hw.length == 0) continue;
                StringBuilder sb = new StringBuilder();
                for (byte b : hw) {
                    if (sb.length() > 0) sb.append(':');
                    // Formatter prints a negative byte as its unsigned two-digit value, e.g. -1
                    // becomes "ff".
                    sb.append(String.format("%02x", b));
                }
                if (!"02:00:00:00:00:00".equals(sb.toString())) return sb.toString();
            } catch (Exception e) {
            }
        }
        return "";
    }

    public static boolean hasMac(Context ctx) {
        return !getMac(ctx).isEmpty();
    }

    /**
     * Returns "" when the key is absent or holds a JsonNull value, so callers can test isEmpty()
     * instead of null.
     */
    public static String getStringField(JsonObject obj, String key) {
        JsonElement value = obj.get(key);
        return value != null && !(value instanceof JsonNull) ? value.getAsString() : "";
    }

    /**
     * Only the first 19 characters of the stored expiry are parsed as UTC and then shown in the
     * default locale. A value that fails to parse, including one shorter than 19 characters, is
     * shown raw. With no expiry, a "lifetime" plan reads as "Never" and anything else as "-".
     */
    public static String getExpiryDisplay(Context ctx) {
        String exp = AppState.getPrefs(ctx).getString("cfgExp", "");
        if (exp != null && !exp.isEmpty()) {
            try {
                DateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                in.setTimeZone(TimeZone.getTimeZone("UTC"));
                return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(in.parse(exp.substring(0, 19)));
            } catch (Exception e) {
                return exp;
            }
        }
        return "lifetime".equals(ctx.getApplicationContext().getSharedPreferences("amore2", 0).getString("cfgPlan", "")) ? "Never" : "-";
    }

    /**
     * Synchronized and persisted with commit so concurrent first calls cannot store two different
     * ids. Once stored, the id is returned unchanged. A usable ANDROID_ID gives a stable hashed
     * "aid:" id, and otherwise a random UUID is kept.
     */
    public static synchronized String getInstallId(Context ctx) {
        SharedPreferences sp = AppState.getPrefs(ctx);
        String id = sp.getString("installId", "");
        if (id.isEmpty()) {
            String androidId = null;
            try {
                androidId = Settings.Secure.getString(ctx.getContentResolver(), "android_id");
            } catch (Exception e) {
            }
            // random id when ANDROID_ID is missing or equals the known placeholder value
            id = androidId != null && !androidId.isEmpty() && !"9774d56d682e549c".equals(androidId)
                    ? "aid:" + sha256Hex("amore|" + ctx.getPackageName() + "|" + androidId) : UUID.randomUUID().toString();
            sp.edit().putString("installId", id).commit();
        }
        return id;
    }

    /**
     * Throws SecurityException when AppState's signing check fails. This is unchecked and not an
     * IOException, so it passes through the IOException handlers in fetchConfig and
     * fetchPlaylists, while applyConfig's generic catch logs it.
     */
    public static void addAuthHeaders(Context ctx, Request.Builder requestBuilder, String path) {
        if (!AppState.isSigningValid(ctx)) {
            throw new SecurityException("This copy isn't official");
        }
        requestBuilder.header("x-amore-client", "2");
        requestBuilder.header("x-amore-version", "2.3.10");
        requestBuilder.header("x-amore-cert", AppState.computeSigningHash(ctx));
        try {
            sha256Hex("amore|" + getDeviceId(ctx) + "|" + path);
        } catch (Throwable th) {
        }
    }

    /**
     * Parses the config JSON and persists status, plan, expiry and fetch time in one commit. The
     * licence token is kept only if both it and a parsable expiry are present. When the status is
     * not "expired" and a token exists, playlists are fetched and synced. A playlist failure is
     * logged and never discards the config already stored.
     */
    public static ChannelItem applyConfig(Context ctx, String body) {
        JsonObject obj = JsonParser.parseReader(new StringReader(body)).getAsJsonObject();
        ChannelItem cfg = new ChannelItem();
        String status = getStringField(obj, "status");
        cfg.title = status;
        String plan = getStringField(obj, "plan");
        cfg.subtitle = plan;
        String exp = getStringField(obj, "expires_at");
        cfg.url = exp;
        SharedPreferences.Editor ec = AppState.getPrefs(ctx).edit().putString("cfgStatus", status).putString("cfgPlan", plan).putString("cfgExp", exp).putLong("cfgAt", System.currentTimeMillis());
        String licTok = getStringField(obj, "lic_token");
        String licExp = getStringField(obj, "lic_expires_at");
        // Stays 0 when the expiry is missing or unparsable, which sends control to the removal
        // branch below.
        long licExpMs = 0;
        if (licExp != null && !licExp.isEmpty()) {
            try {
                SimpleDateFormat lf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                lf.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date licD = lf.parse(licExp.substring(0, 19));
                licExpMs = licD.getTime();
            } catch (Exception e) {
            }
        }
        if (!licTok.isEmpty() && licExpMs > 0) {
            ec.putString("licTok", licTok).putLong("licExp", licExpMs);
        } else {
            // A config without a valid token clears any earlier one, so isLicenceRenewalDue then
            // returns false.
            ec.remove("licTok").remove("licExp");
        }
        // Committed before the network call, so the stored status survives a failed playlist
        // fetch.
        ec.commit();
        if (!"expired".equals(cfg.title)) {
            String token = licTok;
            if (!token.isEmpty()) {
                try {
                    // A null result (HTTP failure or IOException) leaves playlists and PIN
                    // untouched. A 403 throws and lands in the catch below.
                    JsonObject pl = fetchPlaylists(ctx, token);
                    if (pl != null) {
                        // info is set only when "playlists" is a JSON array.
                        if (pl.has("playlists") && (pl.get("playlists") instanceof JsonArray)) {
                            cfg.info = pl.getAsJsonArray("playlists");
                        }
                        SharedPreferences.Editor pe = ctx.getApplicationContext().getSharedPreferences("amore2", 0).edit();
                        // The PIN hash is removed when the field is absent or holds a JsonNull
                        // value.
                        if (pl.has("parental_pin_hash") && !(pl.get("parental_pin_hash") instanceof JsonNull)) {
                            pe.putString("pinHash", pl.get("parental_pin_hash").getAsString());
                        } else {
                            pe.remove("pinHash");
                        }
                        pe.apply();
                        syncPlaylists(ctx, cfg);
                    }
                } catch (Exception e) {
                    Log.w("Amore", "playlists fetch failed: " + e.getMessage());
                }
            }
        }
        return cfg;
    }

    /**
     * Rebuilds the config from preferences without any network call. selected is set to true here
     * and never by applyConfig, which separates a cached result from a fresh one.
     */
    public static ChannelItem loadCachedConfig(Context ctx) {
        SharedPreferences sp = AppState.getPrefs(ctx);
        ChannelItem cfg = new ChannelItem();
        cfg.selected = true;
        cfg.title = sp.getString("cfgStatus", "");
        cfg.subtitle = sp.getString("cfgPlan", "");
        cfg.url = sp.getString("cfgExp", "");
        return cfg;
    }

    /**
     * Returns the JSON "error" string. A body that is not a JSON object, or that lacks "error",
     * raises an exception that is caught and turned into the fixed message.
     */
    public static String parseErrorMessage(String body) {
        try {
            return JsonParser.parseReader(new StringReader(body)).getAsJsonObject().get("error").getAsString();
        } catch (Exception e) {
            return "Request refused by the server";
        }
    }

    /**
     * Returns 64 lowercase hex characters, or "" if hashing or encoding throws.
     */
    public static String sha256Hex(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Synchronized so only one client is ever created. It derives from HttpUtils' client, keeping
     * its configuration, and adds 6 s connect, 10 s read and a 15 s overall limit per call.
     */
    public static synchronized OkHttpClient getClient() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException {
        if (client == null) {
            OkHttpClient.Builder builder = HttpUtils.getHttpClient().newBuilder();
            TimeUnit unit = TimeUnit.SECONDS;
            builder.connectTimeout(6L, unit);
            builder.readTimeout(10L, unit);
            builder.callTimeout(15L, unit);
            client = builder.build();
        }
        return client;
    }

    /**
     * Does nothing when credentials already exist. Otherwise it posts platform, model, install id
     * and store, then stores the returned device id, key, plan and expiry. It throws on a non-2xx
     * status. A response lacking device_id or device_key makes get return null and throws before
     * anything is saved.
     */
    public static synchronized void registerDevice(Context ctx) throws Exception {
        if (hasCredentials(ctx)) {
            return;
        }
        JsonObject req = new JsonObject();
        // A TV or leanback device reports "firetv" when its manufacturer is Amazon in any case,
        // and "androidtv" otherwise. Every other device reports "android".
        req.addProperty("platform",
                !AppState.isTvDevice(ctx) && !ctx.getPackageManager().hasSystemFeature("android.software.leanback") ? "android"
                : Build.MANUFACTURER.equalsIgnoreCase("amazon") ? "firetv" : "androidtv");
        req.addProperty("model", Build.MANUFACTURER + " " + Build.MODEL);
        req.addProperty("install_id", getInstallId(ctx));
        req.addProperty("store", "web");
        OkHttpClient http = getClient();
        Request.Builder builder = new Request.Builder();
        builder.url(getApiBase(ctx).concat("/api/device/register"));
        builder.method("POST", RequestBody.create(req.toString(), JSON_TYPE));
        Request request = builder.build();
        // try-with-resources closes the response. The body is read before the status check so it
        // is consumed either way.
        try (Response response = http.newCall(request).execute()) {
            ResponseBody responseBody = response.body();
            String text = responseBody == null ? "" : responseBody.string();
            if (!response.isSuccessful()) {
                throw new Exception("Register failed (HTTP " + response.code() + ")");
            }
            JsonObject res = JsonParser.parseReader(new StringReader(text)).getAsJsonObject();
            // cfgStatus is not written here, so isVerified stays false until a config response is
            // applied.
            ctx.getApplicationContext().getSharedPreferences("amore2", 0).edit()
                    .putString("deviceId", res.get("device_id").getAsString()).putString("deviceKey", res.get("device_key").getAsString())
                    .putString("cfgPlan", getStringField(res, "plan")).putString("cfgExp", getStringField(res, "expires_at")).commit();
        }
    }

    /**
     * Sends the licence token plus the auth headers. A 403 throws with the server's message so the
     * caller can report it, while any other non-2xx status or an IOException yields null.
     */
    public static JsonObject fetchPlaylists(Context ctx, String token) throws Exception {
        try {
            OkHttpClient http = getClient();
            Request.Builder builder = new Request.Builder();
            builder.url(getApiBase(ctx) + "/api/device/" + HttpUtils.urlEncode(getDeviceId(ctx)) + "/playlists");
            builder.header("authorization", "Licence ".concat(token));
            addAuthHeaders(ctx, builder, "playlists");
            Request request = builder.build();
            try (Response response = http.newCall(request).execute()) {
                ResponseBody responseBody = response.body();
                String text = responseBody == null ? "" : responseBody.string();
                if (response.code() == 403) {
                    throw new Exception(parseErrorMessage(text));
                }
                if (!response.isSuccessful()) {
                    return null;
                }
                return JsonParser.parseReader(new StringReader(text)).getAsJsonObject();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Falls back to cached values on registration failure, IOException or any unexpected status.
     * It throws on 403, and on a 401 that re-registration cannot resolve. A 401 triggers at most
     * one re-registration and one retry.
     */
    public static ChannelItem fetchConfig(Context ctx) throws Exception {
        if (!hasCredentials(ctx)) {
            try {
                registerDevice(ctx);
            } catch (Exception e) {
                return loadCachedConfig(ctx);
            }
        }
        int code;
        String body;
        try {
            OkHttpClient http = getClient();
            Request.Builder builder = new Request.Builder();
            builder.url(getApiBase(ctx) + "/api/device/" + HttpUtils.urlEncode(getDeviceId(ctx)) + "/config?key=" + HttpUtils.urlEncode(getDeviceKey(ctx)));
            addAuthHeaders(ctx, builder, "config");
            Request request = builder.build();
            try (Response response = http.newCall(request).execute()) {
                code = response.code();
                ResponseBody responseBody = response.body();
                body = responseBody == null ? "" : responseBody.string();
            }
        } catch (IOException e) {
            return loadCachedConfig(ctx);
        }
        if (code == 403) {
            throw new Exception(parseErrorMessage(body));
        }
        // Removing only the key makes hasCredentials false, so registerDevice performs a real
        // registration instead of returning early.
        if (code == 401) {
            // the server no longer knows this device: drop the key and register again
            String oldId = getDeviceId(ctx);
            try {
                // Holds the same class lock as registerDevice and syncPlaylists, so no other
                // synchronized call sees the state between key removal and new credentials.
                synchronized (LicenceSync.class) {
                    ctx.getApplicationContext().getSharedPreferences("amore2", 0).edit().remove("deviceKey")
                            .commit();
                    registerDevice(ctx);
                }
            } catch (Exception e) {
                throw new Exception("This device's ID/key was not recognised by the server.");
            }
            // The server may issue a new id, and the retry below is built from the freshly stored
            // id and key.
            if (!oldId.equals(getDeviceId(ctx))) {
                Log.w("Amore", "device id changed on reauth " + oldId + " -> " + getDeviceId(ctx));
            }
            int retryCode;
            String retryBody;
            try {
                OkHttpClient http = getClient();
                Request.Builder builder = new Request.Builder();
                builder.url(getApiBase(ctx) + "/api/device/" + HttpUtils.urlEncode(getDeviceId(ctx)) + "/config?key=" + HttpUtils.urlEncode(getDeviceKey(ctx)));
                addAuthHeaders(ctx, builder, "config");
                Request request = builder.build();
                try (Response response = http.newCall(request).execute()) {
                    retryCode = response.code();
                    ResponseBody responseBody = response.body();
                    retryBody = responseBody == null ? "" : responseBody.string();
                }
            } catch (IOException e) {
                return loadCachedConfig(ctx);
            }
            // A second 401 is final, and no further registration is attempted.
            if (retryCode == 401) {
                throw new Exception("This device's ID/key was not recognised by the server.");
            }
            if (retryCode == 403) {
                throw new Exception(parseErrorMessage(retryBody));
            }
            // Only a 200 is applied; any other status returns the cached config.
            return retryCode != 200 ? loadCachedConfig(ctx) : applyConfig(ctx, retryBody);
        }
        if (code != 200) {
            return loadCachedConfig(ctx);
        }
        return applyConfig(ctx, body);
    }

    /**
     * Finds a local playlist with no remoteId that matches a server entry. Xtream matches on
     * normalized server, compared case-insensitively, and username, with the password ignored. M3U
     * matches on trimmed URL. The server argument is expected to be normalized already, as
     * syncPlaylists passes it.
     */
    public static Playlist findMatchingPlaylist(AppSession db, String type, String server, String user, String url) {
        Iterator<Playlist> it = db.getPlaylists().iterator();
        while (it.hasNext()) {
            Playlist p = it.next();
            if ((p.remoteId == null || p.remoteId.isEmpty()) && ((type.equals("xtream") && p.isXtream() && HttpUtils.normalizeServerUrl(p.server).equalsIgnoreCase(server) && p.username.equals(user)) || (type.equals("m3u") && !p.isXtream() && p.url.trim().equals(url.trim())))) {
                return p;
            }
        }
        return null;
    }

    /**
     * Dedupes first, then indexes local playlists by remoteId. For each incoming entry with an id
     * it adopts, creates or updates a playlist, skipping entries whose fingerprint matches the
     * "hidden:" mark or the last "srvfp:" value. Finally it deletes local remote playlists missing
     * from the response.
     */
    public static synchronized void syncPlaylists(Context ctx, ChannelItem data) {
        boolean same;
        AppSession db = AppSession.getInstance(ctx);
        dedupePlaylists(ctx, db);
        SharedPreferences sp = ctx.getApplicationContext().getSharedPreferences("amore2", 0);
        SharedPreferences.Editor ed = sp.edit();
        HashMap<String, Playlist> local = new HashMap<>();
        Iterator<Playlist> locals = db.getPlaylists().iterator();
        while (locals.hasNext()) {
            Playlist p2 = locals.next();
            // If two local playlists share a remoteId, the later one overwrites the earlier in
            // this map.
            if (p2.remoteId != null && !p2.remoteId.isEmpty()) {
                local.put(p2.remoteId, p2);
            }
        }
        HashSet<String> seenRids = new HashSet<>();
        JsonArray incoming = data.info;
        Iterator<JsonElement> it = incoming.iterator();
        while (it.hasNext()) {
            JsonObject p3 = it.next().getAsJsonObject();
            String rid = getStringField(p3, "id");
            if (!rid.isEmpty()) {
                seenRids.add(rid);
                // Any type other than "m3u", including a missing one, is treated as xtream.
                String type = "m3u".equals(getStringField(p3, "type")) ? "m3u" : "xtream";
                String pname = getStringField(p3, "name");
                String server = HttpUtils.normalizeServerUrl(getStringField(p3, "server"));
                String user = getStringField(p3, "username");
                String pass = getStringField(p3, "password");
                String backup = HttpUtils.normalizeServerUrl(getStringField(p3, "backup_server"));
                String murl = getStringField(p3, "url");
                // fingerprint of the server-side playlist definition
                String fp = sha256Hex(type + "|" + pname + "|" + server + "|" + user + "|" + pass + "|" + backup + "|" + murl);
                // A "hidden:" value of "?" records the current fingerprint and skips the entry. An
                // equal fingerprint also skips it. A different value clears the mark and lets the
                // entry be processed as usual.
                String keyKnown = "hidden:" + rid;
                String known = sp.getString(keyKnown, null);
                if ("?".equals(known)) {
                    ed.putString(keyKnown, fp);
                } else if (!fp.equals(known)) {
                    if (known != null) {
                        ed.remove(keyKnown);
                    }
                    String keySeen = "srvfp:" + rid;
                    boolean isNew = false;
                    Playlist pl = local.get(rid);
                    if (pl == null) {
                        pl = db.getPlaylistByRid(rid);
                    }
                    if (pl == null) {
                        // An unlinked local playlist with the same source is adopted by giving it
                        // this remoteId and recording the fingerprint. continue skips the field
                        // update, so its local values are kept.
                        pl = findMatchingPlaylist(db, type, server, user, murl);
                        if (pl != null) {
                            pl.remoteId = rid;
                            db.savePlaylist(pl);
                            ed.putString(keySeen, fp);
                            local.put(rid, pl);
                            continue;
                        }
                    }
                    // Existing playlists are rewritten only when the fingerprint differs from the
                    // one stored the last time they were applied.
                    if (pl == null || !fp.equals(sp.getString(keySeen, null))) {
                        if (pl == null) {
                            isNew = true;
                        }
                        if (isNew) {
                            pl = new Playlist();
                            pl.remoteId = rid;
                        }
                        // same ignores name and backup server, so a rename alone keeps
                        // lastRefreshed and the cached catalog. A changed password resets both.
                        if (isNew || !type.equals(pl.type) || !server.equals(HttpUtils.normalizeServerUrl(pl.server)) || !user.equals(pl.username) || !pass.equals(pl.password) || !murl.equals(pl.url)) {
                            same = false;
                        } else {
                            same = true;
                        }
                        pl.type = type;
                        // An empty incoming name keeps the current name, falling back to
                        // "Playlist" when that is empty too.
                        pl.name = pname.isEmpty() ? (pl.name.isEmpty() ? "Playlist" : pl.name) : pname;
                        // Empty incoming fields never overwrite stored ones, so a partial server
                        // entry cannot blank a working playlist.
                        if (type.equals("xtream")) {
                            if (!server.isEmpty()) {
                                pl.server = server;
                            }
                            if (!user.isEmpty()) {
                                pl.username = user;
                            }
                            if (!pass.isEmpty()) {
                                pl.password = pass;
                            }
                            if (!backup.isEmpty()) {
                                pl.backupServer = backup;
                            }
                        } else if (!murl.isEmpty()) {
                            pl.url = murl;
                        }
                        if (!same) {
                            pl.lastRefreshed = 0;
                        }
                        db.savePlaylist(pl);
                        ed.putString(keySeen, fp);
                        if (!same) {
                            StreamCatalog.invalidate(pl.id);
                        }
                    }
                }
            }
        }
        // Local playlists that have a remoteId not listed in this response are removed along with
        // their catalog, their fingerprint and, if they were active, the active pointer. Adopted
        // playlists count as listed, because their id was added to seenRids.
        for (Playlist stale : local.values()) {
            if (!seenRids.contains(stale.remoteId)) {
                db.deletePlaylist(stale.id);
                StreamCatalog.invalidate(stale.id);
                ed.remove("srvfp:" + stale.remoteId);
                if (sp.getLong("active", -1) == stale.id) {
                    ed.remove("active");
                }
            }
        }
        // The fingerprint, hidden and active edits all persist only here, in one commit after the
        // whole pass.
        ed.commit();
    }
}
