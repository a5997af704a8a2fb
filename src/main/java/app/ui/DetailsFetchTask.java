package app.ui;

import com.pelmefen.app.DetailActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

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

        String tmdbKey = Keys.getTmdbKey(page);
        j1.f_2 isJSON = null;

        if (tmdbKey != null) {
            // Kind 1 searches movies; every other kind searches TV.
            String type = kind == 1 ? "movie" : "tv";
            try {
                String id = TmdbHelper.resolveTmdbId(tmdbKey, type, query, itemName, base);
                if (id != null) {
                    isJSON = TmdbHelper.fetchTmdbJson(tmdbKey, "/" + type + "/" + id, null);
                    // A title flagged adult is discarded even after a successful fetch.
                    if (isJSON != null && isJSON.h.containsKey("adult") && isJSON.i("adult").a()) {
                        isJSON = null; // titles flagged adult are not shown
                    }
                }
            } catch (Exception e) {
                isJSON = null;
            }
        }
        MovieDetails result = null;
        if (isJSON != null) {
            String overview = TmdbHelper.optString(isJSON, "overview");
            ArrayList<String> genres = new ArrayList<>();
            // Genres are only read when the value is a j1.b_2; entries without a name are skipped.
            if (isJSON.h.containsKey("genres") && isJSON.i("genres") instanceof j1.b_2) {
                for (j1.c_2 g : (ArrayList<j1.c_2>) isJSON.j("genres").h) {
                    String gname = TmdbHelper.optString(g.e(), "name");
                    if (gname != null) genres.add(gname);
                }
            }
            // The rating is 0 when vote_average is missing or is a j1.e_2.
            double rating = isJSON.h.containsKey("vote_average") && !(isJSON.i("vote_average") instanceof j1.e_2) ? isJSON.i("vote_average").b() : 0;
            String backdrop = TmdbHelper.optString(isJSON, "backdrop_path");
            result = new MovieDetails(page, kids, overview, trailers, fav, meta, genres, rating, watched, backdrop);
        }

        return result;
    }

}
