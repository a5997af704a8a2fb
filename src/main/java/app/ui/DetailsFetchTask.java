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
    public final int year;
    public final boolean needDesc;
    public final boolean needGenres;
    public final boolean needRating;
    public final String yearText;
    public final boolean needImage;

    public DetailsFetchTask(DetailActivity page, String query, int year, boolean needDesc, boolean needGenres, boolean needRating, String yearText, boolean needImage) {
        this.page = page; this.query = query; this.year = year; this.needDesc = needDesc; this.needGenres = needGenres; this.needRating = needRating; this.yearText = yearText; this.needImage = needImage;
    }

    /**
     * Exceptions from the lookup are swallowed, so a failure returns null like "not found".
     */
    @Override public MovieDetails call() {
        final String query = this.query; final int year = this.year; final DetailActivity page = this.page; final int kind = page.kind; final String itemName = page.item.name;

        String tmdbKey = UiUtils.getTmdbKey(page);
        JsonObject details = null;

        if (tmdbKey != null) {
            // Kind 1 searches movies; every other kind searches TV.
            String type = kind == 1 ? "movie" : "tv";
            try {
                String id = MetadataCache.resolveTmdbId(tmdbKey, type, query, itemName, year);
                if (id != null) {
                    details = MetadataCache.fetchTmdbJson(tmdbKey, "/" + type + "/" + id, null);
                    // A title flagged adult is discarded even after a successful fetch.
                    if (details != null && details.has("adult") && details.get("adult").getAsBoolean()) {
                        details = null; // titles flagged adult are not shown
                    }
                }
            } catch (Exception e) {
                details = null;
            }
        }
        MovieDetails result = null;
        if (details != null) {
            String overview = MetadataCache.optString(details, "overview");
            ArrayList<String> genres = new ArrayList<>();
            // Genres are only read when the value is a JsonArray; entries without a name are skipped.
            if (details.has("genres") && details.get("genres") instanceof JsonArray) {
                for (JsonElement genre : details.getAsJsonArray("genres")) {
                    String genreName = MetadataCache.optString(genre.getAsJsonObject(), "name");
                    if (genreName != null) genres.add(genreName);
                }
            }
            // The rating is 0 when vote_average is missing or is a JsonNull.
            double rating = details.has("vote_average") && !(details.get("vote_average") instanceof JsonNull) ? details.get("vote_average").getAsDouble() : 0;
            String backdrop = MetadataCache.optString(details, "backdrop_path");
            result = new MovieDetails(page, needDesc, overview, needGenres, needRating, yearText, genres, rating, needImage, backdrop);
        }

        return result;
    }

}
