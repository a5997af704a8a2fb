/*
 * Resolves a TMDB id for the detail item, then gets its credits and turns them into director and
 * cast lists. It first checks MetadataCache.cache under a "cast:" key, and on a miss it fetches
 * the credits and stores them. When cast is found, it returns an ActivityTask2 with both lists and
 * the given generation. A missing key, an unresolved id, an empty cast or any exception returns
 * null.
 */
package app.ui;

import com.pelmefen.app.DetailActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import com.google.gson.JsonObject;

// Loads cast and directors from the credits endpoint, reusing cached credits responses.
public final class CreditsLoader implements Callable {
	public final DetailActivity activity;
	public final String mediaId;
	public final int year;
	/**
	 * Passed unchanged to the returned task.
	 */
	public final int generation;

	public CreditsLoader(DetailActivity activity, String mediaId, int year, int generation) {
		this.activity = activity;
		this.mediaId = mediaId;
		this.year = year;
		this.generation = generation;
	}

	@Override
	public Object call() {
		int yr = year;
		ArrayList directors = new ArrayList();
		// Kind 1 selects type "movie" and the /credits path; any other kind uses "tv" and
		// /aggregate_credits.
		boolean isVod = activity.kind == 1;
		String name = activity.item.name;
		ArrayList cast = new ArrayList();
		String key = UiUtils.getTmdbKey(activity);
		if (key == null) return null;

		String type = isVod ? "movie" : "tv";
		try {
			String tmdbId = MetadataCache.resolveTmdbId(key, type, mediaId, name, yr);
			if (tmdbId == null) return null;
			// Type and id are joined with no separator, e.g. "movie" and "550" give
			// "cast:movie550".
			String resultKey = "cast:" + type + tmdbId;
			Object cached = MetadataCache.cache.get(resultKey);
			// A cached value that isn't a JsonObject counts as a miss and is fetched again.
			JsonObject credits = cached instanceof JsonObject ? (JsonObject) cached : null;
			if (credits != null) {
				directors.addAll(MetadataCache.extractDirectors(credits));
				cast = MetadataCache.extractCast(credits);
			} else {
				StringBuilder path = new StringBuilder("/").append(type).append("/").append(tmdbId);
				path.append(isVod ? "/credits" : "/aggregate_credits");
				JsonObject fetched = MetadataCache.fetchTmdbJson(key, path.toString(), null);
				if (fetched != null) {
					// Only non-null responses are cached, so a failed fetch is tried again on the
					// next call.
					MetadataCache.cache.put(resultKey, fetched);
					directors.addAll(MetadataCache.extractDirectors(fetched));
					cast = MetadataCache.extractCast(fetched);
				}
			}
			// Directors alone give no result: an empty cast returns null even when directors were
			// found.
			return !cast.isEmpty() ? new ActivityTask2(activity, cast, directors, generation, 2) : null;
		} catch (Exception e) {
			return null;
		}
	}

}
