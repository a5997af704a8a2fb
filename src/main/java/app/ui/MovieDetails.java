package app.ui;

import com.bumptech.glide.Glide;
import com.pelmefen.app.DetailActivity;

import java.util.ArrayList;

/**
 * TMDB details for an item whose provider data left gaps. Run on the main thread, it fills only
 * the parts DetailsFetchTask was asked for: the overview, the genres and rating in the meta line,
 * and the backdrop.
 */
public final class MovieDetails implements Runnable {
    public final DetailActivity page;
    public final boolean needDesc;
    public final String overview;
    public final boolean needGenres;
    public final boolean needRating;
    public final String year;
    public final ArrayList<String> genres;
    public final double rating;
    public final boolean needImage;
    public final String backdrop;

    public MovieDetails(DetailActivity page, boolean needDesc, String overview, boolean needGenres, boolean needRating,
            String year, ArrayList<String> genres, double rating, boolean needImage, String backdrop) {
        this.page = page; this.needDesc = needDesc; this.overview = overview; this.needGenres = needGenres;
        this.needRating = needRating; this.year = year; this.genres = genres; this.rating = rating;
        this.needImage = needImage; this.backdrop = backdrop;
    }

    @Override
    public final void run() {
        if (page.destroyed) return;
        if (needDesc && overview != null && !overview.isEmpty()) {
            page.overviewView.setText(overview);
            if (page.moreButton != null) page.overviewView.post(new DetailUiUpdater(page, 1));
        }
        // Missing genres and rating are added to the meta line that is already shown.
        String added = DetailActivity.joinMeta(null, needGenres ? String.join(", ", genres) : null,
                needRating ? rating : 0, null);
        if (!added.isEmpty()) {
            String meta = page.metaView.getText().toString();
            page.metaView.setText(meta.isEmpty() ? added : meta + "   •   " + added);
        }
        if (needImage && backdrop != null && !backdrop.isEmpty()) {
            Glide.with(page.getApplicationContext()).load("https://image.tmdb.org/t/p/w780" + backdrop)
                    .centerCrop().into(page.backdropView);
        }
    }
}
