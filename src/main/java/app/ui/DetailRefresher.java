/*
 * Pushes one finished detail-meta result into DetailActivity's views, then starts follow-up
 * lookups for what is still missing. Text, cast, the meta line and the Glide images are set first.
 * It may then queue a CreditsLoader, tagged with the activity's current loadGeneration, and a
 * DetailsFetchTask, both through runWithTimeout. For kind 2 it replaces the activity's episode map
 * before the resume and autoplay steps run last.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.pelmefen.app.DetailActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Applies a loaded detail-meta result on the main thread: description fallback, cast,
// credits fallback, meta line, poster/backdrop, details backfill, trailer button,
// series episodes, and resume-state refresh.
public final class DetailRefresher implements Runnable {
	public final DetailActivity activity;
	public final String description;
	public final String directorLine;
	public final List cast;
	public final String mediaId;
	public final String year;
	public final String genres;
	public final double rating;
	public final String duration;
	public final String posterUrl;
	public final String backdropUrl;
	public final Map episodesBySeason;

	public DetailRefresher(DetailActivity activity, String description, String directorLine, ArrayList cast, String mediaId, String year, String genres, double rating, String duration, String posterUrl, String backdropUrl, LinkedHashMap episodesBySeason) {
		this.activity = activity;
		this.description = description;
		this.directorLine = directorLine;
		this.cast = cast;
		this.mediaId = mediaId;
		this.year = year;
		this.genres = genres;
		this.rating = rating;
		this.duration = duration;
		this.posterUrl = posterUrl;
		this.backdropUrl = backdropUrl;
		this.episodesBySeason = episodesBySeason;
	}

	@Override
	public void run() {
		activity.errorView.setVisibility(View.GONE);
		// description, posterUrl and backdropUrl are dereferenced directly, so they must be
		// non-null; an empty description shows a placeholder here and sets needDesc below.
		activity.overviewView.setText(description.isEmpty() ? "No description available." : description);
		activity.extraView.setText(directorLine);
		activity.showCast((ArrayList) cast);
		// Credits are looked up only when an API key is present and the item is not hidden adult
		// content; the details backfill below uses the same rule.
		if (MetadataCache.hasApiKey(activity) && !activity.catalog.isHiddenAdult(activity.item)) {
			boolean needCredits = cast.isEmpty();
			// Credits are fetched again when cast is empty or when any entry's first element fails
			// ActorLookup.isLatinOnly.
			for (String[] person : (List<String[]>) cast) if (!ActorLookup.isLatinOnly(person[0])) needCredits = true;
			// A mediaId of one to nine digits, e.g. "27205", also triggers the lookup even when
			// cast already passes.
			if (needCredits || (mediaId != null && mediaId.matches("\\d{1,9}"))) {
				// Only exactly four digits are parsed: "2010" gives 2010, while "2010-07" or null
				// falls back to item.year; the same rule applies below.
				int creditsYear = (year != null && year.matches("\\d{4}")) ? Integer.parseInt(year) : activity.item.year;
				activity.runWithTimeout(new CreditsLoader(activity, mediaId, creditsYear, activity.loadGeneration), null);
			}
		}
		if (activity.moreButton != null) {
			activity.overviewView.post(new DetailUiUpdater(activity, 1));
		}
		activity.metaView.setText(DetailActivity.joinMeta(year, genres, rating, duration));
		if (!posterUrl.isEmpty()) Glide.with(activity.getApplicationContext()).load(posterUrl).centerCrop().into(activity.posterView);
		if (!backdropUrl.isEmpty()) Glide.with(activity.getApplicationContext()).load(backdropUrl).centerCrop().into(activity.backdropView);
		boolean needDesc = description.isEmpty();
		boolean needGenres = genres == null || genres.isEmpty();
		// A zero or negative rating counts as missing.
		boolean needRating = rating <= 0;
		// Only an empty backdrop asks for an image backfill; an empty poster does not.
		boolean needImage = backdropUrl.isEmpty();
		if ((needDesc || needGenres || needRating || needImage) && MetadataCache.hasApiKey(activity) && !activity.catalog.isHiddenAdult(activity.item)) {
			int yr = (year != null && year.matches("\\d{4}")) ? Integer.parseInt(year) : activity.item.year;
			activity.runWithTimeout(new DetailsFetchTask(activity, mediaId, yr, needDesc, needGenres, needRating, year, needImage), null);
		}
		activity.trailerButton.setVisibility(activity.savedKey != null && !activity.savedKey.isEmpty() ? View.VISIBLE : View.GONE);
		if (activity.kind == 2) {
			// Clearing before putAll replaces the map instead of merging, so seasons from an
			// earlier load don't remain.
			activity.episodesBySeason.clear();
			activity.episodesBySeason.putAll(episodesBySeason);
			activity.showSeasons();
		}
		// Runs after the episode map is filled, so a series already has its seasons in place.
		activity.updateResume();
		activity.autoplayIfRequested();
	}
}
