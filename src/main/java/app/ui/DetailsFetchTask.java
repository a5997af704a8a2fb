package app.ui;

import com.pelmefen.app.DetailActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * Looks up the TMDB details of the item shown by a DetailActivity.
 * Returns null when no key is set, nothing was found, or the title is flagged adult.
 */
public final class DetailsFetchTask implements Callable<MovieDetails> {

    public final DetailActivity page;
    public final String query;
    public final int base;
    public final boolean kids;
    public final boolean trailers;
    public final boolean fav;
    public final String meta;
    public final boolean watched;

    public DetailsFetchTask(DetailActivity page, String query, int base, boolean kids, boolean trailers, boolean fav, String meta, boolean watched) {
        this.page = page; this.query = query; this.base = base; this.kids = kids; this.trailers = trailers; this.fav = fav; this.meta = meta; this.watched = watched;
    }

    /**
     * Exceptions from the lookup are swallowed, so a failure returns null like "not found".
     */
    @Override public MovieDetails call() {
        final String query = this.query; final int base = this.base; final DetailActivity page = this.page; final int kind = page.kind; final String itemName = page.item.name;

        String tmdbKey = UiUtils.getTmdbKey(page);
        JsonObject isJSON = null;

        if (tmdbKey != null) {
            // Kind 1 searches movies; every other kind searches TV.
            String type = kind == 1 ? "movie" : "tv";
            try {
                String id = MetadataCache.resolveTmdbId(tmdbKey, type, query, itemName, base);
                if (id != null) {
                    isJSON = MetadataCache.fetchTmdbJson(tmdbKey, "/" + type + "/" + id, null);
                    // A title flagged adult is discarded even after a successful fetch.
                    if (isJSON != null && isJSON.has("adult") && isJSON.get("adult").getAsBoolean()) {
                        isJSON = null; // titles flagged adult are not shown
                    }
                }
            } catch (Exception e) {
                isJSON = null;
            }
        }
        MovieDetails result = null;
        if (isJSON != null) {
            String overview = MetadataCache.optString(isJSON, "overview");
            ArrayList<String> genres = new ArrayList<>();
            // Genres are only read when the value is a JsonArray; entries without a name are skipped.
            if (isJSON.has("genres") && isJSON.get("genres") instanceof JsonArray) {
                for (JsonElement g : isJSON.getAsJsonArray("genres")) {
                    String gname = MetadataCache.optString(g.getAsJsonObject(), "name");
                    if (gname != null) genres.add(gname);
                }
            }
            // The rating is 0 when vote_average is missing or is a JsonNull.
            double rating = isJSON.has("vote_average") && !(isJSON.get("vote_average") instanceof JsonNull) ? isJSON.get("vote_average").getAsDouble() : 0;
            String backdrop = MetadataCache.optString(isJSON, "backdrop_path");
            result = new MovieDetails(page, kids, overview, trailers, fav, meta, genres, rating, watched, backdrop);
        }

        return result;
    }

}
