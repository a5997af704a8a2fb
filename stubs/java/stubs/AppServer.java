/*
 * Stub of the app's own server (LicenceSync's API base, default https://server.example, set on a
 * device by the "apiBase" or "actorsBase" preference), serving 127.0.0.1 only. Answers are computed
 * at the request from stubs/data/appserver.json:
 *   any request under /api/device/ (POST /api/device/register, GET /api/device/{id}/config?key=,
 *       GET /api/device/{id}/playlists): always refused, HTTP 403 {"error": message}; no device is
 *       ever registered or licensed here.
 *   GET /api/actors/person?name=    {"person": {...}, "partial": bool}, or {"person": null} for an
 *                                    unknown name (the name compares ignoring case and spacing)
 *   GET /api/actors/people?names=A|B  {"people": [{"name", "photo", "credit", "en"}, ...]}, one entry
 *                                    per asked name; an unknown name comes back with its name only
 * Start: AppServer.start(port) (port 0 = any free port), then url(), stop(); from a command line:
 * stubs.Main.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class AppServer {
    private final Path dataDir;
    private final HttpServer server;

    private AppServer(Path dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        this.server = StubHttp.bind(port, this::handle);
    }

    public static AppServer start(int port) throws IOException {
        return new AppServer(StubHttp.defaultDataDir(), port);
    }

    /** http://127.0.0.1:{port}, the value for the apiBase preference. */
    public String url() {
        return StubHttp.url(server);
    }


    public void stop() {
        StubHttp.stop(server);
    }

    private void handle(HttpExchange ex) throws IOException {
        JsonObject data = StubHttp.readData(dataDir, "appserver.json");
        List<String> path = StubHttp.segments(ex);
        Map<String, String> q = StubHttp.query(ex);
        if (path.size() >= 2 && path.get(0).equals("api") && path.get(1).equals("device")) {
            JsonObject error = new JsonObject();
            error.addProperty("error", StubHttp.string(data, "device_refusal"));
            StubHttp.sendJson(ex, 403, error);
        } else if (path.equals(List.of("api", "actors", "person"))) {
            JsonObject person = findActor(data, q.getOrDefault("name", ""));
            JsonObject root = new JsonObject();
            if (person == null) {
                root.add("person", JsonNull.INSTANCE);
            } else {
                JsonObject copy = person.deepCopy();
                copy.remove("partial");
                root.add("person", copy);
                root.addProperty("partial", person.has("partial") && person.get("partial").getAsBoolean());
            }
            StubHttp.sendJson(ex, 200, root);
        } else if (path.equals(List.of("api", "actors", "people"))) {
            JsonArray people = new JsonArray();
            for (String name : q.getOrDefault("names", "").split("\\|")) {
                if (name.trim().isEmpty()) continue;
                JsonObject person = findActor(data, name);
                JsonObject entry = new JsonObject();
                // The asked spelling is sent back: the app matches the answer to its list by it.
                entry.addProperty("name", name);
                if (person != null) {
                    for (String key : new String[]{"photo", "credit", "en"}) {
                        if (person.has(key)) entry.add(key, person.get(key).deepCopy());
                    }
                }
                people.add(entry);
            }
            JsonObject root = new JsonObject();
            root.add("people", people);
            StubHttp.sendJson(ex, 200, root);
        } else {
            JsonObject error = new JsonObject();
            error.addProperty("error", "not found");
            StubHttp.sendJson(ex, 404, error);
        }
    }

    private static JsonObject findActor(JsonObject data, String name) {
        String wanted = key(name);
        for (JsonElement e : data.getAsJsonArray("actors")) {
            if (key(StubHttp.string(e.getAsJsonObject(), "name")).equals(wanted)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String key(String name) {
        return name.replaceAll("\\s+", " ").trim().toLowerCase(Locale.ROOT);
    }
}
