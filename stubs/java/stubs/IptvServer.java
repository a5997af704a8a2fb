/*
 * Stub of the user's IPTV provider (an Xtream Codes server), serving 127.0.0.1 only. Every answer
 * is computed at the request from stubs/data/iptv.json (login, categories, channels, guide
 * templates, movies, series):
 *   GET /get.php?username=&password=&type=m3u_plus[&output=ts|m3u8|hls]  the catalogue as M3U
 *                                                                       (HTTP 401 for a wrong login)
 *   GET /playlist.m3u                       the same M3U under a plain URL, no login in it
 *   GET /player_api.php?username=&password= account info (user_info; auth 0 for a wrong login), and
 *       &action=get_live_categories|get_live_streams|get_vod_categories|get_vod_streams|
 *               get_series_categories|get_series|get_vod_info&vod_id=|get_series_info&series_id=|
 *               get_short_epg&stream_id=[&limit=]|get_simple_data_table&stream_id=
 *       (guide times are laid out around the current time; titles and descriptions Base64)
 *   GET /live/{u}/{p}/{id}.ts|.m3u8, /movie/{u}/{p}/{id}.{ext}, /series/{u}/{p}/{id}.{ext},
 *       /timeshift/{u}/{p}/{minutes}/{yyyy-MM-dd:HH-mm}/{id}.ts
 *       a few MPEG-TS packets made here (.m3u8: a live HLS playlist of the .ts); 401 for a wrong
 *       login, 404 for an unknown id or a time outside the channel's archive.
 * Start: IptvServer.start(port) (port 0 = any free port; data folder as StubHttp.defaultDataDir),
 * then url(), username(), password(), stop(); from a command line: stubs.Main.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers Xtream-style requests from the data that StubHttp.readData gives for iptv.json at each
 * request. handle routes by path: player_api.php goes to playerApi, get.php and playlist.m3u go to
 * m3u, the four-part live, movie and series paths and the six-part timeshift path go to stream,
 * and anything else gets a 404. The login is checked against the data's username and password on
 * every route except playlist.m3u. Guide times and exp_date come from the clock at the request,
 * and activeStreams is the only state kept between requests.
 */
public final class IptvServer {
    private static final long MINUTE = 60_000L;
    private static final long DAY = 24 * 60 * MINUTE;
    /** Fields of a catalogue entry that belong to the list answers only, not to an info answer. */
    private static final List<String> LIST_ONLY = Arrays.asList("stream_id", "series_id", "category_id",
            "container_extension", "added", "last_modified", "info", "episodes");

    private final Path dataDir;
    private final HttpServer server;
    /** Stream answers being written now; reported as active_cons. */
    private final AtomicInteger activeStreams = new AtomicInteger();

    private IptvServer(Path dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        this.server = StubHttp.bind(port, this::handle);
    }

    public static IptvServer start(int port) throws IOException {
        return start(StubHttp.defaultDataDir(), port);
    }

    public static IptvServer start(Path dataDir, int port) throws IOException {
        return new IptvServer(dataDir, port);
    }

    /** http://127.0.0.1:{port}, the "server" of an Xtream playlist. */
    public String url() {
        return StubHttp.url(server);
    }


    public String username() throws IOException {
        return StubHttp.string(data(), "username");
    }

    public String password() throws IOException {
        return StubHttp.string(data(), "password");
    }

    public void stop() {
        StubHttp.stop(server);
    }

    private JsonObject data() throws IOException {
        return StubHttp.readData(dataDir, "iptv.json");
    }

    private void handle(HttpExchange ex) throws IOException {
        JsonObject data = data();
        List<String> path = StubHttp.segments(ex);
        Map<String, String> q = StubHttp.query(ex);
        String first = path.isEmpty() ? "" : path.get(0);
        if (path.size() == 1 && first.equals("player_api.php")) {
            playerApi(ex, data, q);
        } else if (path.size() == 1 && first.equals("get.php")) {
            if (!loggedIn(data, q.get("username"), q.get("password"))) {
                StubHttp.send(ex, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String output = q.getOrDefault("output", "ts");
            m3u(ex, data, output.equals("hls") || output.equals("m3u8") ? "m3u8" : "ts");
        } else if (path.size() == 1 && first.equals("playlist.m3u")) {
            m3u(ex, data, "ts");
        } else if (path.size() == 4 && (first.equals("live") || first.equals("movie") || first.equals("series"))
                || path.size() == 6 && first.equals("timeshift")) {
            stream(ex, data, path);
        } else {
            StubHttp.send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static boolean loggedIn(JsonObject data, String user, String pass) {
        return StubHttp.string(data, "username").equals(user) && StubHttp.string(data, "password").equals(pass);
    }

    // ---- player_api.php ----

    private void playerApi(HttpExchange ex, JsonObject data, Map<String, String> q) throws IOException {
        if (!loggedIn(data, q.get("username"), q.get("password"))) {
            JsonObject user = new JsonObject();
            user.addProperty("auth", 0);
            JsonObject root = new JsonObject();
            root.add("user_info", user);
            StubHttp.sendJson(ex, 200, root);
            return;
        }
        String action = q.getOrDefault("action", "");
        switch (action) {
            case "":
                StubHttp.sendJson(ex, 200, account(data));
                break;
            case "get_live_categories":
                StubHttp.sendJson(ex, 200, data.getAsJsonArray("live_categories"));
                break;
            case "get_vod_categories":
                StubHttp.sendJson(ex, 200, data.getAsJsonArray("vod_categories"));
                break;
            case "get_series_categories":
                StubHttp.sendJson(ex, 200, data.getAsJsonArray("series_categories"));
                break;
            case "get_live_streams":
                StubHttp.sendJson(ex, 200, list(data.getAsJsonArray("live_streams")));
                break;
            case "get_vod_streams":
                StubHttp.sendJson(ex, 200, list(data.getAsJsonArray("vod_streams")));
                break;
            case "get_series":
                StubHttp.sendJson(ex, 200, list(data.getAsJsonArray("series")));
                break;
            case "get_vod_info":
                StubHttp.sendJson(ex, 200, vodInfo(data, parseLong(q.get("vod_id"))));
                break;
            case "get_series_info":
                StubHttp.sendJson(ex, 200, seriesInfo(data, parseLong(q.get("series_id"))));
                break;
            case "get_short_epg":
                StubHttp.sendJson(ex, 200, epg(data, parseLong(q.get("stream_id")), false, (int) parseLong(q.getOrDefault("limit", "4"))));
                break;
            case "get_simple_data_table":
                StubHttp.sendJson(ex, 200, epg(data, parseLong(q.get("stream_id")), true, Integer.MAX_VALUE));
                break;
            default:
                JsonObject error = new JsonObject();
                error.addProperty("error", "unknown action " + action);
                StubHttp.sendJson(ex, 400, error);
        }
    }

    private JsonObject account(JsonObject data) {
        JsonObject user = new JsonObject();
        user.addProperty("username", StubHttp.string(data, "username"));
        user.addProperty("auth", 1);
        user.addProperty("status", StubHttp.string(data, "status"));
        // Seconds, counted from now; no expires_in_days means an unlimited account (null).
        if (data.has("expires_in_days")) {
            user.addProperty("exp_date", String.valueOf(System.currentTimeMillis() / 1000 + data.get("expires_in_days").getAsLong() * 86400));
        } else {
            user.add("exp_date", null);
        }
        // active_cons counts only the answers being written at that moment. stream sends its whole
        // answer at once and then decrements, so the count is almost always 0 here, unlike a
        // provider that counts viewers still watching. max_connections is reported but never
        // enforced.
        user.addProperty("active_cons", String.valueOf(activeStreams.get()));
        user.addProperty("max_connections", StubHttp.string(data, "max_connections"));
        JsonObject root = new JsonObject();
        root.add("user_info", user);
        return root;
    }

    /** The entries as a list action sends them: numbered, without their info and episodes. */
    private static JsonArray list(JsonArray entries) {
        JsonArray out = new JsonArray();
        int num = 0;
        for (JsonElement e : entries) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.remove("info");
            item.remove("episodes");
            item.addProperty("num", ++num);
            out.add(item);
        }
        return out;
    }

    private static JsonObject find(JsonArray entries, String idKey, long id) {
        for (JsonElement e : entries) {
            if (e.getAsJsonObject().get(idKey).getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** The "info" of an info answer: the entry's own descriptive fields, then those of its "info". */
    private static JsonObject detailInfo(JsonObject item) {
        JsonObject info = new JsonObject();
        for (Map.Entry<String, JsonElement> en : item.entrySet()) {
            if (!LIST_ONLY.contains(en.getKey())) info.add(en.getKey(), en.getValue().deepCopy());
        }
        if (item.has("info")) {
            for (Map.Entry<String, JsonElement> en : item.getAsJsonObject("info").entrySet()) info.add(en.getKey(), en.getValue().deepCopy());
        }
        return info;
    }

    /** An unknown id gives an empty array, as Xtream servers answer. */
    private static JsonElement vodInfo(JsonObject data, long vodId) {
        JsonObject movie = find(data.getAsJsonArray("vod_streams"), "stream_id", vodId);
        if (movie == null) return new JsonArray();
        JsonObject movieData = new JsonObject();
        for (String key : new String[]{"stream_id", "name", "added", "category_id", "container_extension"}) {
            if (movie.has(key)) movieData.add(key, movie.get(key).deepCopy());
        }
        JsonObject root = new JsonObject();
        root.add("info", detailInfo(movie));
        root.add("movie_data", movieData);
        return root;
    }

    private static JsonElement seriesInfo(JsonObject data, long seriesId) {
        JsonObject show = find(data.getAsJsonArray("series"), "series_id", seriesId);
        if (show == null) return new JsonArray();
        JsonObject episodes = new JsonObject();
        for (Map.Entry<String, JsonElement> season : show.getAsJsonObject("episodes").entrySet()) {
            JsonArray eps = new JsonArray();
            for (JsonElement e : season.getValue().getAsJsonArray()) {
                JsonObject ep = e.getAsJsonObject().deepCopy();
                ep.addProperty("season", Integer.parseInt(season.getKey()));
                eps.add(ep);
            }
            episodes.add(season.getKey(), eps);
        }
        JsonObject root = new JsonObject();
        root.add("info", detailInfo(show));
        root.add("episodes", episodes);
        return root;
    }

    /**
     * The channel's guide: its templates repeated back to back from a point fixed in time, so
     * every request sees the same programmes. The short EPG holds the programmes not yet ended
     * (at most limit); the table holds the last days too (the archive days, at least one), with
     * now_playing and has_archive.
     */
    private static JsonObject epg(JsonObject data, long streamId, boolean table, int limit) {
        JsonArray listings = new JsonArray();
        JsonObject channel = find(data.getAsJsonArray("live_streams"), "stream_id", streamId);
        JsonArray templates = channel == null || !data.getAsJsonObject("epg").has(StubHttp.string(channel, "epg_channel_id"))
                ? null : data.getAsJsonObject("epg").getAsJsonArray(StubHttp.string(channel, "epg_channel_id"));
        if (templates != null && !templates.isEmpty()) {
            boolean archive = channel.get("tv_archive").getAsInt() == 1;
            int archiveDays = channel.get("tv_archive_duration").getAsInt();
            long cycle = 0;
            for (JsonElement t : templates) cycle += t.getAsJsonObject().get("minutes").getAsLong() * MINUTE;
            long now = System.currentTimeMillis();
            long from = table ? now - Math.max(archive ? archiveDays : 0, 1) * DAY : now;
            long until = now + DAY;
            // Programmes are laid out from the templates, not from any real schedule. start is
            // rounded down to a whole number of cycles since the epoch, one day before from, so
            // the boundaries do not move between requests. For example, templates of 30 and 60
            // minutes give a 90-minute cycle, so programmes start at multiples of 90 minutes from
            // midnight UTC in 1970, and 30 minutes after each of those.
            long start = (from - DAY) / cycle * cycle;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            for (int i = 0; start < until && listings.size() < limit; i++) {
                JsonObject t = templates.get(i % templates.size()).getAsJsonObject();
                long end = start + t.get("minutes").getAsLong() * MINUTE;
                if (end > from) {
                    JsonObject p = new JsonObject();
                    p.addProperty("title", base64(StubHttp.string(t, "title")));
                    p.addProperty("description", base64(StubHttp.string(t, "description")));
                    p.addProperty("start", format.format(new Date(start)));
                    p.addProperty("end", format.format(new Date(end)));
                    p.addProperty("start_timestamp", String.valueOf(start / 1000));
                    p.addProperty("stop_timestamp", String.valueOf(end / 1000));
                    if (table) {
                        p.addProperty("now_playing", start <= now && now < end ? 1 : 0);
                        // has_archive comes from the channel's tv_archive_duration alone, with no
                        // recording behind it: a programme is marked when it has ended by now and
                        // started within the archive days.
                        p.addProperty("has_archive", archive && end <= now && start >= now - archiveDays * DAY ? 1 : 0);
                    }
                    listings.add(p);
                }
                start = end;
            }
        }
        JsonObject root = new JsonObject();
        root.add("epg_listings", listings);
        return root;
    }

    private static String base64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    // ---- M3U ----

    private void m3u(HttpExchange ex, JsonObject data, String liveExt) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        String login = pathPart(StubHttp.string(data, "username")) + "/" + pathPart(StubHttp.string(data, "password")) + "/";
        String base = (host == null ? url() : "http://" + host);
        StringBuilder sb = new StringBuilder("#EXTM3U\n");
        Map<String, String> groups = categoryNames(data.getAsJsonArray("live_categories"));
        for (JsonElement e : data.getAsJsonArray("live_streams")) {
            JsonObject ch = e.getAsJsonObject();
            String catchup = ch.get("tv_archive").getAsInt() == 1
                    ? " catchup-days=\"" + ch.get("tv_archive_duration").getAsInt() + "\" catchup=\"xc\"" : "";
            sb.append("#EXTINF:-1 tvg-id=\"").append(StubHttp.string(ch, "epg_channel_id")).append("\" tvg-name=\"")
                    .append(StubHttp.string(ch, "name")).append("\" group-title=\"").append(groups.get(StubHttp.string(ch, "category_id")))
                    .append("\"").append(catchup).append(",").append(StubHttp.string(ch, "name")).append("\n")
                    .append(base).append("/live/").append(login).append(StubHttp.string(ch, "stream_id")).append(".").append(liveExt).append("\n");
        }
        groups = categoryNames(data.getAsJsonArray("vod_categories"));
        for (JsonElement e : data.getAsJsonArray("vod_streams")) {
            JsonObject m = e.getAsJsonObject();
            sb.append("#EXTINF:-1 tvg-name=\"").append(StubHttp.string(m, "name")).append("\" group-title=\"")
                    .append(groups.get(StubHttp.string(m, "category_id"))).append("\",").append(StubHttp.string(m, "name")).append("\n")
                    .append(base).append("/movie/").append(login).append(StubHttp.string(m, "stream_id")).append(".")
                    .append(StubHttp.string(m, "container_extension")).append("\n");
        }
        groups = categoryNames(data.getAsJsonArray("series_categories"));
        for (JsonElement e : data.getAsJsonArray("series")) {
            JsonObject show = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> season : show.getAsJsonObject("episodes").entrySet()) {
                for (JsonElement epEl : season.getValue().getAsJsonArray()) {
                    JsonObject ep = epEl.getAsJsonObject();
                    String name = String.format(Locale.US, "%s S%02d E%02d", StubHttp.string(show, "name"),
                            Integer.parseInt(season.getKey()), ep.get("episode_num").getAsInt());
                    sb.append("#EXTINF:-1 tvg-name=\"").append(name).append("\" group-title=\"")
                            .append(groups.get(StubHttp.string(show, "category_id"))).append("\",").append(name).append("\n")
                            .append(base).append("/series/").append(login).append(StubHttp.string(ep, "id")).append(".")
                            .append(StubHttp.string(ep, "container_extension")).append("\n");
                }
            }
        }
        StubHttp.send(ex, 200, "audio/x-mpegurl; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> categoryNames(JsonArray categories) {
        Map<String, String> names = new HashMap<>();
        for (JsonElement e : categories) {
            names.put(StubHttp.string(e.getAsJsonObject(), "category_id"), StubHttp.string(e.getAsJsonObject(), "category_name"));
        }
        return names;
    }

    private static String pathPart(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    // ---- streams ----

    private void stream(HttpExchange ex, JsonObject data, List<String> path) throws IOException {
        String kind = path.get(0);
        if (!loggedIn(data, path.get(1), path.get(2))) {
            StubHttp.send(ex, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String file = path.get(path.size() - 1);
        int dot = file.lastIndexOf('.');
        long id = parseLong(dot < 0 ? file : file.substring(0, dot));
        String ext = dot < 0 ? "ts" : file.substring(dot + 1);
        boolean found;
        if (kind.equals("live")) {
            found = find(data.getAsJsonArray("live_streams"), "stream_id", id) != null;
        } else if (kind.equals("movie")) {
            found = find(data.getAsJsonArray("vod_streams"), "stream_id", id) != null;
        } else if (kind.equals("series")) {
            found = false;
            for (JsonElement show : data.getAsJsonArray("series")) {
                for (Map.Entry<String, JsonElement> season : show.getAsJsonObject().getAsJsonObject("episodes").entrySet()) {
                    found |= find(season.getValue().getAsJsonArray(), "id", id) != null;
                }
            }
        } else {
            found = inArchive(find(data.getAsJsonArray("live_streams"), "stream_id", id), parseLong(path.get(3)), path.get(4));
        }
        if (!found) {
            StubHttp.send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        activeStreams.incrementAndGet();
        try {
            if (ext.equals("m3u8")) {
                // A live playlist: one 10 s segment, the .ts of the same stream, numbered by the clock.
                String playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:"
                        + System.currentTimeMillis() / 10_000 + "\n#EXTINF:10.0,\n" + id + ".ts\n";
                StubHttp.send(ex, 200, "application/vnd.apple.mpegurl", playlist.getBytes(StandardCharsets.UTF_8));
            } else {
                // Every id that is found gets the same bytes, whatever the kind or extension. A
                // movie asked for as .mkv or .mp4 is still answered as MPEG-TS with video/mp2t,
                // where a provider would send the file in its own container.
                StubHttp.send(ex, 200, "video/mp2t", transportStream());
            }
        } finally {
            activeStreams.decrementAndGet();
        }
    }

    /** A catch-up request is served for an archived channel, from a start within its archive days. */
    private static boolean inArchive(JsonObject channel, long minutes, String start) {
        // The minutes of a catch-up path are only checked to be above zero. The answer is the same
        // few packets whatever the duration, and any start within the channel's archive days
        // counts as archived.
        if (channel == null || channel.get("tv_archive").getAsInt() != 1 || minutes <= 0) return false;
        long at;
        try {
            at = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).parse(start).getTime();
        } catch (ParseException e) {
            return false;
        }
        long now = System.currentTimeMillis();
        return at <= now && at >= now - channel.get("tv_archive_duration").getAsInt() * DAY;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * A few MPEG-TS packets: a PAT naming program 1 at PID 0x1000, its PMT with one H.264 stream
     * at PID 0x100, then null packets. Valid TS with no picture in it.
     */
    static byte[] transportStream() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PAT: transport stream 1, program 1 -> PMT PID 0x1000
        out.writeBytes(packet(0x0000, new int[]{0x00, 0xB0, 0x0D, 0x00, 0x01, 0xC1, 0x00, 0x00, 0x00, 0x01, 0xF0, 0x00}));
        // PMT: program 1, PCR PID 0x100, stream type 0x1B (H.264) at PID 0x100
        out.writeBytes(packet(0x1000, new int[]{0x02, 0xB0, 0x12, 0x00, 0x01, 0xC1, 0x00, 0x00, 0xE1, 0x00, 0xF0, 0x00,
                0x1B, 0xE1, 0x00, 0xF0, 0x00}));
        for (int i = 0; i < 8; i++) {
            byte[] nul = new byte[188];
            Arrays.fill(nul, (byte) 0xFF);
            nul[0] = 0x47;
            nul[1] = 0x1F;
            nul[2] = (byte) 0xFF;
            nul[3] = 0x10;
            out.writeBytes(nul);
        }
        return out.toByteArray();
    }

    /** One 188-byte packet holding a PSI section (with its CRC appended), stuffed with 0xFF. */
    private static byte[] packet(int pid, int[] section) {
        byte[] p = new byte[188];
        Arrays.fill(p, (byte) 0xFF);
        p[0] = 0x47;
        p[1] = (byte) (0x40 | (pid >> 8));
        p[2] = (byte) pid;
        p[3] = 0x10;
        p[4] = 0; // pointer field
        int crc = 0xFFFFFFFF;
        for (int i = 0; i < section.length; i++) {
            p[5 + i] = (byte) section[i];
            crc ^= section[i] << 24;
            for (int b = 0; b < 8; b++) crc = crc < 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
        }
        for (int i = 0; i < 4; i++) p[5 + section.length + i] = (byte) (crc >>> (24 - 8 * i));
        return p;
    }
}
