/*
 * Stub of TMDB (the fixed https://api.themoviedb.org/3 of app/ui/MetadataCache.java, which the app
 * reaches only with the user's key; tests point the app's HTTP client at this stub), serving
 * 127.0.0.1 only. Answers are computed at the request from stubs/data/tmdb.json:
 *   key: the api_key parameter, or "Authorization: Bearer ..." as the app sends keys starting
 *        "eyJ"; any non-empty key works except those in the data's invalid_keys (HTTP 401, as
 *        TMDB answers a wrong key); an unknown path or id gives HTTP 404.
 *   GET /3/configuration
 *   GET /3/search/person?query=, /3/search/movie?query=[&year=], /3/search/tv?query=[&first_air_date_year=]
 *       (a name matches when it holds the query, ignoring case, accents and punctuation)
 *   GET /3/person/{id}[?append_to_response=combined_credits]  (credits gathered from the titles' credits)
 *   GET /3/movie/{id}, /3/movie/{id}/credits, /3/tv/{id}, /3/tv/{id}/aggregate_credits
 * Start: TmdbServer.start(port) (port 0 = any free port), then url() (ends in /3 like the real
 * base), stop(); from a command line: stubs.Main.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

/**
 * Serves a TMDB-shaped JSON API on the loopback address by rereading tmdb.json at each request,
 * checking the key, routing on the path after its leading "3" segment and building each answer
 * from copies of the data's entries, with anything unmatched ending as a 404.
 */
public final class TmdbServer {
    private final Path dataDir;
    private final HttpServer server;

    private TmdbServer(Path dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        this.server = StubHttp.bind(port, this::handle);
    }

    public static TmdbServer start(int port) throws IOException {
        return new TmdbServer(StubHttp.defaultDataDir(), port);
    }

    /** http://127.0.0.1:{port}/3, standing for https://api.themoviedb.org/3. */
    public String url() {
        return StubHttp.url(server) + "/3";
    }


    public void stop() {
        StubHttp.stop(server);
    }

    private void handle(HttpExchange ex) throws IOException {
        JsonObject data = StubHttp.readData(dataDir, "tmdb.json");
        List<String> path = StubHttp.segments(ex);
        Map<String, String> q = StubHttp.query(ex);
        String key = q.getOrDefault("api_key", "");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (key.isEmpty() && auth != null && auth.startsWith("Bearer ")) key = auth.substring(7).trim();
        boolean invalid = key.isEmpty();
        for (JsonElement bad : data.getAsJsonArray("invalid_keys")) invalid |= bad.getAsString().equals(key);
        if (invalid) {
            StubHttp.sendJson(ex, 401, status(7, "Invalid API key: You must be granted a valid key."));
            return;
        }
        JsonElement answer = null;
        if (path.size() >= 2 && path.get(0).equals("3")) {
            List<String> p = path.subList(1, path.size());
            boolean adultToo = "true".equals(q.get("include_adult"));
            if (p.equals(List.of("configuration"))) {
                answer = data.get("configuration");
            } else if (p.equals(List.of("search", "person"))) {
                answer = search(data.getAsJsonArray("people"), "name", "original_name", q.get("query"), null, null, adultToo);
            } else if (p.equals(List.of("search", "movie"))) {
                answer = search(data.getAsJsonArray("movies"), "title", "original_title", q.get("query"), "release_date", q.get("year"), adultToo);
            } else if (p.equals(List.of("search", "tv"))) {
                answer = search(data.getAsJsonArray("tv"), "name", "original_name", q.get("query"), "first_air_date", q.get("first_air_date_year"), adultToo);
            } else if (p.size() == 2 && p.get(0).equals("person")) {
                JsonObject person = find(data.getAsJsonArray("people"), p.get(1));
                if (person != null) {
                    answer = person.deepCopy();
                    if (q.getOrDefault("append_to_response", "").contains("combined_credits")) {
                        answer.getAsJsonObject().add("combined_credits", combinedCredits(data, person.get("id").getAsLong()));
                    }
                }
            } else if (p.size() >= 2 && (p.get(0).equals("movie") || p.get(0).equals("tv"))) {
                boolean movie = p.get(0).equals("movie");
                String creditsKey = movie ? "credits" : "aggregate_credits";
                JsonObject title = find(data.getAsJsonArray(movie ? "movies" : "tv"), p.get(1));
                // Real TMDB honours append_to_response on movie and tv details, for instance to
                // add credits; here that parameter is read only for people, and a detail answer
                // always has its credits removed.
                if (title != null && p.size() == 2) {
                    answer = title.deepCopy();
                    answer.getAsJsonObject().remove(creditsKey);
                } else if (title != null && p.size() == 3 && p.get(2).equals(creditsKey)) {
                    answer = title.getAsJsonObject(creditsKey).deepCopy();
                    answer.getAsJsonObject().add("id", title.get("id"));
                }
            }
        }
        if (answer == null) {
            StubHttp.sendJson(ex, 404, status(34, "The resource you requested could not be found."));
        } else {
            StubHttp.sendJson(ex, 200, answer);
        }
    }

    private static JsonObject status(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("status_code", code);
        error.addProperty("status_message", message);
        error.addProperty("success", false);
        return error;
    }

    private static JsonObject find(JsonArray entries, String id) {
        for (JsonElement e : entries) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** {"results": [...]}: entries whose name or original name holds the query, in the data's order. */
    private static JsonObject search(JsonArray entries, String nameKey, String originalKey, String query,
                                     String dateKey, String year, boolean adultToo) {
        String wanted = StubHttp.normalize(query);
        JsonArray results = new JsonArray();
        for (JsonElement e : entries) {
            JsonObject entry = e.getAsJsonObject();
            if (wanted.isEmpty() || !adultToo && entry.get("adult").getAsBoolean()) continue;
            if (!StubHttp.normalize(StubHttp.string(entry, nameKey)).contains(wanted)
                    && !StubHttp.normalize(StubHttp.string(entry, originalKey)).contains(wanted)) continue;
            if (year != null && !year.isEmpty() && !StubHttp.string(entry, dateKey).startsWith(year)) continue;
            JsonObject hit = new JsonObject();
            // Each hit keeps only these fields, while real TMDB search results carry more, such as
            // overview and vote_average for titles; those are dropped here even when the data
            // holds them.
            for (String key : new String[]{"id", nameKey, originalKey, dateKey, "known_for_department", "popularity", "profile_path", "adult"}) {
                if (key != null && entry.has(key)) hit.add(key, entry.get(key).deepCopy());
            }
            results.add(hit);
        }
        // A real search answer also holds page, total_pages and total_results; here only results
        // is set and every hit comes at once, so a page parameter has no effect.
        JsonObject root = new JsonObject();
        root.add("results", results);
        return root;
    }

    /** The person's cast and crew entries across all movies and tv shows of the data. */
    private static JsonObject combinedCredits(JsonObject data, long personId) {
        JsonObject out = new JsonObject();
        out.add("cast", new JsonArray());
        out.add("crew", new JsonArray());
        for (String type : new String[]{"movie", "tv"}) {
            boolean movie = type.equals("movie");
            for (JsonElement e : data.getAsJsonArray(movie ? "movies" : "tv")) {
                JsonObject title = e.getAsJsonObject();
                JsonObject credits = title.getAsJsonObject(movie ? "credits" : "aggregate_credits");
                for (String section : new String[]{"cast", "crew"}) {
                    for (JsonElement m : credits.getAsJsonArray(section)) {
                        JsonObject member = m.getAsJsonObject();
                        if (member.get("id").getAsLong() != personId) continue;
                        JsonObject credit = new JsonObject();
                        credit.add("id", title.get("id"));
                        credit.addProperty("media_type", type);
                        for (String key : new String[]{"title", "original_title", "release_date", "name", "original_name",
                                "first_air_date", "adult", "vote_count", "popularity"}) {
                            if (title.has(key)) credit.add(key, title.get(key).deepCopy());
                        }
                        JsonArray genreIds = new JsonArray();
                        for (JsonElement g : title.getAsJsonArray("genres")) genreIds.add(g.getAsJsonObject().get("id"));
                        credit.add("genre_ids", genreIds);
                        if (section.equals("cast")) {
                            // tv credits list their roles; a movie credit has one character
                            credit.addProperty("character", member.has("roles")
                                    ? StubHttp.string(member.getAsJsonArray("roles").get(0).getAsJsonObject(), "character")
                                    : StubHttp.string(member, "character"));
                        } else {
                            credit.addProperty("department", StubHttp.string(member, "department"));
                            credit.addProperty("job", member.has("jobs")
                                    ? StubHttp.string(member.getAsJsonArray("jobs").get(0).getAsJsonObject(), "job")
                                    : StubHttp.string(member, "job"));
                        }
                        out.getAsJsonArray(section).add(credit);
                    }
                }
            }
        }
        return out;
    }
}
