/*
 * Fetches VOD or series details for the playing item in the background and builds text for the
 * player's description panel. It sends one Xtream API request and reads the "info" object from the
 * reply. For series it takes episode-level data from the entry whose id is itemId. The results go
 * to the main thread as a DescriptionUpdater. Any exception instead posts a DetailsErrorTask.
 */
package app.ui;

import android.widget.FrameLayout;
import android.widget.TextView;

import app.dispatch.XtreamClient;
import app.iptv.XtreamParser;
import com.pelmefen.app.DetailActivity;
import com.pelmefen.app.EpisodesActivity;
import com.pelmefen.app.PlayerActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.Response;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VodDetailLoader implements Callable {
    public final FrameLayout container;
    public final StreamItem item;
    /**
     * For series this is the episode id looked up in the reply, while item.id is the id used in
     * the request.
     */
    public final long itemId;
    public final Playlist api;
    public final TextView durationView;
    public final TextView subtitleView;
    public final PlayerActivity activity;
    public final TextView genreView;
    public final TextView titleView;

    public VodDetailLoader(PlayerActivity activity,
                    Playlist api,
                    StreamItem item,
                    long itemId,
                    FrameLayout container,
                    TextView titleView,
                    TextView subtitleView,
                    TextView genreView,
                    TextView durationView) {
        this.activity = activity;
        this.api = api;
        this.item = item;
        this.itemId = itemId;
        this.container = container;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.genreView = genreView;
        this.durationView = durationView;
    }

    @Override
    public final java.lang.Object call() {
        Playlist api = this.api;
        FrameLayout container = this.container;
        TextView titleView = this.titleView;
        TextView subtitleView = this.subtitleView;
        TextView genreView = this.genreView;
        TextView durationView = this.durationView;
        PlayerActivity activity = this.activity;
        try {
            XtreamClient labeler = new XtreamClient(api);
            StreamItem item = this.item;
            int contentType = activity.kind;
            StringBuilder query = new StringBuilder();
            // Kind 1 asks for VOD info and any other kind asks for series info, both keyed by
            // item.id.
            query.append(contentType == 1 ? "action=get_vod_info&vod_id=" : "action=get_series_info&series_id=");
            query.append(item.id);
            Response response = labeler.request(query.toString());
            // On any failure the response is closed before rethrowing, with close errors added as
            // suppressed; on success it is closed after the work is done.
            try {
                JsonElement root = JsonParser.parseString(response.body().string());
                // A reply that is not a JSON object, or has no object "info", is replaced by an
                // empty object, so the field reads below still run.
                JsonObject details = root instanceof JsonObject ? root.getAsJsonObject() : new JsonObject();
                JsonObject info = (details.has("info") && details.get("info") instanceof JsonObject) ? details.getAsJsonObject("info") : new JsonObject();
                String genre = DetailActivity.stringField(info, "genre");
                String releaseDate = DetailActivity.stringField(info, "releasedate");
                if (releaseDate.isEmpty()) {
                    releaseDate = DetailActivity.stringField(info, "release_date");
                }
                double rating = XtreamParser.parseDoubleOrZero(DetailActivity.stringField(info, "rating"));
                // A missing, unparsable or non-positive rating falls back to the item's own
                // rating.
                if (rating <= 0.0d) {
                    rating = item.rating;
                }
                String duration = DetailActivity.stringField(info, "duration");
                String plot = DetailActivity.stringField(info, "plot");
                if (plot.isEmpty()) {
                    plot = DetailActivity.stringField(info, "description");
                }
                String credits = "";
                String episodeLabel = null;
                if (activity.kind == 1) {
                    String director = DetailActivity.stringField(info, "director");
                    String cast = DetailActivity.stringField(info, "cast");
                    String cleanCast = TextFormat.clean(cast.isEmpty() ? DetailActivity.stringField(info, "actors") : cast);
                    // With director "A" and cast "B" this gives "Director: A · Cast: B"; with cast
                    // only, "Cast: B". When cast is empty the "actors" field is used.
                    credits = (director.isEmpty() ? "" : "Director: " + TextFormat.clean(director)) + (cleanCast.isEmpty() ? "" : (director.isEmpty() ? "" : " · ") + "Cast: " + cleanCast);
                } else {
                    // Look up the playing episode among all seasons of the series
                    Iterator seasons = DetailActivity.seasonEpisodes(details).values().iterator();
                    while (seasons.hasNext()) {
                        Iterator episodes = ((List) seasons.next()).iterator();
                        while (episodes.hasNext()) {
                            JsonObject episode = (JsonObject) episodes.next();
                            // The loop does not stop at a match, so if several entries have this
                            // id the last one wins.
                            if (XtreamParser.parseLongOrZero(DetailActivity.stringField(episode, "id")) == this.itemId) {
                                JsonObject episodeInfo = (episode.has("info") && episode.get("info") instanceof JsonObject) ? episode.getAsJsonObject("info") : null;
                                String season = DetailActivity.stringField(episode, "season");
                                String episodeNumber = DetailActivity.stringField(episode, "episode_num");
                                StringBuilder label = new StringBuilder();
                                label.append(item.name).append(" · ");
                                // For season "2", number "5" and title "Pilot" the label is "Name
                                // · S2 E5 · Pilot". With no season the "S" part is left out.
                                label.append(season.isEmpty() ? "" : "S" + season + " ");
                                label.append("E").append(episodeNumber);
                                label.append(EpisodesActivity.cleanEpisodeTitle(item.name, DetailActivity.stringField(episode, "title")).isEmpty() ? "" : " · " + EpisodesActivity.cleanEpisodeTitle(item.name, DetailActivity.stringField(episode, "title")));
                                episodeLabel = label.toString();
                                String episodePlot = DetailActivity.stringField(episodeInfo, "plot");
                                if (!episodePlot.isEmpty()) {
                                    plot = episodePlot;
                                }
                                // The episode's duration always replaces the series duration, even
                                // when empty, while plot and date replace it only when present.
                                duration = DetailActivity.stringField(episodeInfo, "duration");
                                String episodeDate = DetailActivity.stringField(episodeInfo, "releasedate");
                                if (episodeDate.isEmpty()) {
                                    episodeDate = DetailActivity.stringField(episodeInfo, "air_date");
                                }
                                // The episode date is used only if it has at least four
                                // characters, enough for a year.
                                if (episodeDate.length() >= 4) {
                                    releaseDate = episodeDate;
                                }
                            }
                        }
                    }
                }
                String firstMeta = "";
                // For kind 3 the first meta item is the season/episode code from the label. For
                // the label above that is "S2 E5", or "E5" with no season.
                if (activity.kind == 3) {
                    if (episodeLabel != null) {
                        Matcher matcher = Pattern.compile("(S\\d+ )?E\\d+").matcher(episodeLabel);
                        if (matcher.find()) {
                            firstMeta = matcher.group().trim();
                        }
                    }
                } else if (releaseDate.length() >= 4) {
                    // Otherwise it is the year prefix of the date, so "2019-04-12" gives "2019",
                    // falling back to the item's year when positive.
                    firstMeta = releaseDate.substring(0, 4);
                } else if (item.year > 0) {
                    firstMeta = "" + item.year;
                }
                String meta = DetailActivity.joinMeta(firstMeta, genre, rating, duration);
                // The views are changed only through postToMain; episodeLabel stays null for VOD.
                activity.postToMain(new DescriptionUpdater(activity, container, titleView, meta, subtitleView, plot, credits, genreView, episodeLabel, durationView));
            } catch (Throwable error) {
                try {
                    response.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
                throw error;
            }
            response.close();
            return null;
        } catch (Exception e) {
            activity.postToMain(new DetailsErrorTask(activity, container, subtitleView, 1));
            return null;
        }
    }
}
