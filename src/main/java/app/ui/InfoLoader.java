/*
 * Background loader that fetches remote info for one screen and returns an object carrying the
 * parsed values back to it. Kinds 0 and 1 read the target ActorActivity's personName and return an
 * ActorSelectionUpdater with a PersonInfo, or null when nothing usable came back. Any other kind
 * sends one Xtream request for the target DetailActivity. It sets that activity's overrideFormat
 * and savedKey directly and hands the rest to a DetailRefresher.
 */
package app.ui;

import app.dispatch.XtreamClient;
import app.iptv.XtreamParser;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.pelmefen.app.ActorActivity;
import com.pelmefen.app.DetailActivity;
import com.pelmefen.app.SecureBaseActivity;

import okhttp3.HttpUrl;
import okhttp3.Response;

import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Off-main info fetch: kind 0 loads an actor from the app's actor API, kind 1 from TMDB, any other
 * kind loads Xtream VOD or series info for a detail screen.
 */
public final class InfoLoader implements Callable<Object> {

	/**
	 * Must be an ActorActivity for kinds 0 and 1 and a DetailActivity for any other kind; the
	 * casts in call() fail otherwise.
	 */
	public final SecureBaseActivity target;

	public final int kind;

	@Override
	public final Object call() throws Exception {
		switch (kind) {
			case 0: {
				ActorActivity activity = (ActorActivity) target;
				String actorName = activity.personName;
				PersonInfo person = null;
				try {
					String actorsBase = AppState.getPrefs(activity).getString("actorsBase", "");
					// An empty actorsBase preference falls back to the LicenceSync base, and the
					// same path is appended to whichever base wins.
					String url = (actorsBase.isEmpty() ? LicenceSync.getApiBase(activity) : actorsBase).concat("/api/actors/person");
					HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
					query.addQueryParameter("name", actorName);
					JsonObject response = ActorLookup.fetchJson(query.build());
					// A missing response or a server retry flag becomes an IOException, so the
					// caller sees a failure rather than an empty person.
					if (response == null) {
						throw new IOException("actor lookup failed");
					}
					if (response.has("retry") && response.get("retry").getAsBoolean()) {
						throw new IOException("actor lookup: try again");
					}
					if (response.has("person") && response.get("person") instanceof JsonObject) {
						JsonObject data = response.getAsJsonObject("person");
						person = new PersonInfo();
						// A partial response is still used, with the server's partial flag
						// recorded in failed.
						person.failed = response.has("partial") && response.get("partial").getAsBoolean();
						person.name = MetadataCache.optString(data, "name");
						person.photoUrl = MetadataCache.optString(data, "photo");
						person.photoCredit = MetadataCache.optString(data, "credit");
						MetadataCache.optString(data, "creditUrl");
						person.born = MetadataCache.optString(data, "birthday");
						person.died = MetadataCache.optString(data, "deathday");
						person.birthPlace = MetadataCache.optString(data, "place");
						person.biography = MetadataCache.optString(data, "bio");
						person.description = MetadataCache.optString(data, "desc");
						person.biographyUrl = MetadataCache.optString(data, "wikiUrl");
						MetadataCache.optString(data, "qid");
						person.englishName = MetadataCache.optString(data, "en");

						// A returned name must match the requested one after Unicode cleanup.
						boolean matches = true;
						// A null returned name skips the check and keeps the person. A non-null
						// name with no requested name rejects it.
						if (person.name != null) {
							if (actorName == null) {
								matches = false;
							} else {
								// Both sides are NFKC-normalised, stripped of the listed invisible
								// characters, whitespace-collapsed, trimmed and lower-cased, so "
								// A   B " and "a b" compare equal.
								Normalizer.Form form = Normalizer.Form.NFKC;
								String found = Normalizer.normalize(person.name, form)
										.replaceAll("[\\u200B-\\u200F\\u2060\\uFEFF\\u0640]", "")
										.replaceAll("\\s+", " ").trim();
								Locale locale = Locale.ROOT;
								matches = found.toLowerCase(locale)
										.equals(Normalizer.normalize(actorName, form)
										.replaceAll("[\\u200B-\\u200F\\u2060\\uFEFF\\u0640]", "")
										.replaceAll("\\s+", " ").trim().toLowerCase(locale));
							}
						}
						if (!matches) {
							person = null;
						} else {
							if (data.has("aka") && data.get("aka") instanceof JsonArray) {
								for (JsonElement alias : data.getAsJsonArray("aka")) {
									if (alias instanceof JsonPrimitive) {
										person.aliases.add(alias.getAsString());
									}
								}
							}
							if (data.has("films") && data.get("films") instanceof JsonArray) {
								for (JsonElement entry : data.getAsJsonArray("films")) {
									if (entry instanceof JsonObject) {
										JsonObject film = entry.getAsJsonObject();
										String title = MetadataCache.optString(film, "t");
										int year;
										// A missing or JSON-null year becomes 0. Films without a
										// title are skipped.
										if (film.has("y") && !(film.get("y") instanceof JsonNull)) {
											year = film.get("y").getAsInt();
										} else {
											year = 0;
										}
										if (title != null) {
											person.credits.add(new TitledId(year, title));
										}
									}
								}
							}
						}
					}
				} catch (IOException e) {
					// IOExceptions pass through unchanged, and anything else, such as a
					// getAsBoolean failure on a malformed field, is wrapped. This branch therefore
					// reports failures only as IOException.
					throw e;
				} catch (Exception e) {
					throw new IOException(e);
				}
				// person is null when the response had no person object or the name did not match;
				// the updater is returned either way.
				return new ActorSelectionUpdater(activity, person, 0);
			}
			case 1: {
				ActorActivity activity = (ActorActivity) target;
				String actorName = activity.personName;
				PersonInfo person = null;
				String key = UiUtils.getTmdbKey(activity);
				long personId = MetadataCache.findPersonId(activity, actorName);
				// Without a TMDB key or a nonzero person id, no request is made and the updater
				// gets a null person.
				if (key != null && personId != 0L) {
					try {
						JsonObject response = MetadataCache.fetchTmdbJson(key, "/person/" + personId, MetadataCache.mapOf("append_to_response", "combined_credits"));
						if (response != null) {
							PersonInfo info = new PersonInfo();
							info.fromTmdb = true;
							info.name = MetadataCache.optString(response, "name");
							String profilePath = MetadataCache.optString(response, "profile_path");
							String photo;
							if (profilePath == null) {
								photo = null;
							} else {
								// profile_path is appended to a fixed TMDB image prefix at width
								// 342.
								photo = "https://image.tmdb.org/t/p/w342".concat(profilePath);
							}
							info.photoUrl = photo;
							// The TMDB credit is set only when there is a photo to credit.
							info.photoCredit = photo == null ? null : "TMDB";
							info.born = MetadataCache.optString(response, "birthday");
							info.died = MetadataCache.optString(response, "deathday");
							info.birthPlace = MetadataCache.optString(response, "place_of_birth");
							String bio = MetadataCache.optString(response, "biography");
							info.biography = bio;
							// An empty biography is stored as null, the same as a missing one.
							if (bio != null && bio.isEmpty()) {
								info.biography = null;
							}
							ArrayList credits = new ArrayList<>();
							if (response.has("combined_credits")
									&& response.getAsJsonObject("combined_credits").has("cast")) {
								for (JsonElement entry : response.getAsJsonObject("combined_credits").getAsJsonArray("cast")) {
									JsonObject credit = entry.getAsJsonObject();
									// Adult-flagged cast entries are dropped before the known-for
									// list is built from the rest.
									if (credit.has("adult") && credit.get("adult").getAsBoolean()) {
										continue;
									}
									credits.add(credit);
								}
							}
							info.knownFor = MetadataCache.buildTitleList(credits);
							info.credits.addAll(MetadataCache.extractFilmography(response));
							info.englishName = info.name;
							person = info;
						}
					} catch (Exception e) {
						// TMDB is optional; any failure leaves the result empty.
					}
				}
				return new ActorSelectionUpdater(activity, person, 1);
			}
		}

		final DetailActivity activity = (DetailActivity) target;
		// try-with-resources closes the HTTP response on every path. Detail kind 1 requests VOD
		// info and any other kind requests series info, both using showId.
		try (Response response = new XtreamClient(activity.profile)
				.request((activity.kind == 1 ? new StringBuilder("action=get_vod_info&vod_id=")
				: new StringBuilder("action=get_series_info&series_id=")).append(activity.showId).toString())) {
			JsonElement root = JsonParser.parseString(response.body().string());
			JsonObject json;
			// A non-object root is replaced by an empty object, so the later has() checks fail
			// instead of the casts.
			if (root instanceof JsonObject) {
				json = root.getAsJsonObject();
			} else {
				json = new JsonObject();
			}
			JsonObject info;
			if (json.has("info") && json.get("info") instanceof JsonObject) {
				info = json.getAsJsonObject("info");
			} else {
				info = new JsonObject();
			}

			final LinkedHashMap episodesBySeason = new LinkedHashMap<>();
			if (activity.kind == 1 && json.has("movie_data") && json.get("movie_data") instanceof JsonObject) {
				// For movies, the container extension from movie_data is written straight to the
				// activity.
				activity.overrideFormat = DetailActivity.stringField(json.getAsJsonObject("movie_data"), "container_extension");
			}

			// Only detail kind 2 fills the episodesBySeason map.
			if (activity.kind == 2) {
				episodesBySeason.putAll(DetailActivity.seasonEpisodes(json));
			}

			final String background = DetailActivity.stringField(info, "backdrop_path");
			final String poster = DetailActivity.stringField(info, activity.kind == 1 ? "movie_image" : "cover");
			String plot = DetailActivity.stringField(info, "plot");
			// The plot is preferred, and description is used only when the plot is empty.
			final String description = plot.isEmpty() ? DetailActivity.stringField(info, "description") : plot;
			if (DetailActivity.stringField(info, "cast").isEmpty()) {
				DetailActivity.stringField(info, "actors");
			}

			final String director = DetailActivity.stringField(info, "director");
			final String genre = DetailActivity.stringField(info, "genre");
			// Three spellings of the release-date key are tried in order until one is non-empty.
			String releaseDate = DetailActivity.stringField(info, "releasedate");
			if (releaseDate.isEmpty()) {
				releaseDate = DetailActivity.stringField(info, "releaseDate");
			}

			if (releaseDate.isEmpty()) {
				releaseDate = DetailActivity.stringField(info, "release_date");
			}

			final String ratingText = DetailActivity.stringField(info, "rating");
			final String duration = DetailActivity.stringField(info, "duration");
			// The YouTube trailer key wins, and trailer is read only when it is empty.
			activity.savedKey = DetailActivity.stringField(info, "youtube_trailer");
			if (activity.savedKey.isEmpty()) {
				activity.savedKey = DetailActivity.stringField(info, "trailer");
			}

			// People come from cast, or from actors when cast yields nobody.
			ArrayList people = DetailActivity.collectPeople(info.has("cast") ? info.get("cast") : null);
			if (people.isEmpty()) {
				people.addAll(DetailActivity.collectPeople(info.has("actors") ? info.get("actors") : null));
			}

			final String directorLine = director.isEmpty() ? "" : "Director: " + TextFormat.clean(director);

			String year = "";
			// A release date of four or more characters gives its first four as the year.
			// Otherwise a positive item year is used; otherwise the year stays empty.
			if (releaseDate.length() >= 4) {
				year = releaseDate.substring(0, 4);
			} else if (activity.item.year > 0) {
				year = "" + activity.item.year;
			}

			// An unparseable or non-positive rating parses to 0 or less, so the rating already on
			// the item is kept.
			final double rating = XtreamParser.parseDoubleOrZero(ratingText) > 0.0 ? XtreamParser.parseDoubleOrZero(ratingText) : activity.item.rating;
			String tmdbId = DetailActivity.stringField(info, "tmdb_id");
			// tmdb_id is preferred, with tmdb as the fallback key.
			final String mediaId = tmdbId.isEmpty() ? DetailActivity.stringField(info, "tmdb") : tmdbId;
			return new DetailRefresher(activity, description, directorLine, people, mediaId, year, genre, rating, duration, poster, background, episodesBySeason);
		}
	}

	public InfoLoader(SecureBaseActivity target, int kind) {
		this.kind = kind;
		this.target = target;
	}
}
