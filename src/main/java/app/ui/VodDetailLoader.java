package app.ui;

import android.widget.FrameLayout;
import android.widget.TextView;

import app.dispatch.EpisodeLabeler;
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

/**
 * Fetches VOD or series details and builds the title, metadata, plot and credit strings. The
 * results are handed to DescriptionUpdater through postToMain. Any exception instead posts
 * DetailsErrorTask. It always returns null.
 */
public final class VodDetailLoader implements Callable {
    public final FrameLayout container;
    public final StreamItem item;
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
        float[] fArr = PlayerActivity.SPEEDS;
        PlayerActivity playerActivity = this.activity;
        try {
            EpisodeLabeler episodeLabeler = new EpisodeLabeler(api);
            StreamItem streamItem = this.item;
            int contentType = playerActivity.kind;
            StringBuilder sb = new StringBuilder();
            // contentType 1 requests VOD info. Every other type requests series info for the same
            // id.
            sb.append(contentType == 1 ? "action=get_vod_info&vod_id=" : "action=get_series_info&series_id=");
            sb.append(streamItem.id);
            Response httpResponse = episodeLabeler.request(sb.toString());
            try {
                JsonElement jsonElementT = JsonParser.parseString(httpResponse.body().string());
                // A body that is not an object, or a missing or non-object "info", is replaced by
                // an empty object. The lookups below then run on that empty object instead of
                // throwing.
                JsonObject jsonObjectE = jsonElementT instanceof JsonObject ? jsonElementT.getAsJsonObject() : new JsonObject();
                JsonObject jsonObjectK = (jsonObjectE.has("info") && jsonObjectE.get("info") instanceof JsonObject) ? jsonObjectE.getAsJsonObject("info") : new JsonObject();
                String strStringField = DetailActivity.stringField(jsonObjectK, "genre");
                String strStringField2 = DetailActivity.stringField(jsonObjectK, "releasedate");
                if (strStringField2.isEmpty()) {
                    strStringField2 = DetailActivity.stringField(jsonObjectK, "release_date");
                }
                double rating = XtreamParser.parseDoubleOrZero(DetailActivity.stringField(jsonObjectK, "rating"));
                // A rating that is missing or not positive falls back to the item's own rating.
                if (rating <= 0.0d) {
                    rating = streamItem.rating;
                }
                String strStringField3 = DetailActivity.stringField(jsonObjectK, "duration");
                String strStringField4 = DetailActivity.stringField(jsonObjectK, "plot");
                if (strStringField4.isEmpty()) {
                    strStringField4 = DetailActivity.stringField(jsonObjectK, "description");
                }
                String str = "";
                String str2 = null;
                if (playerActivity.kind == 1) {
                    String strStringField5 = DetailActivity.stringField(jsonObjectK, "director");
                    String strStringField6 = DetailActivity.stringField(jsonObjectK, "cast");
                    String strB = TextFormat.clean(strStringField6.isEmpty() ? DetailActivity.stringField(jsonObjectK, "actors") : strStringField6);
                    // With both fields this reads "Director: A · Cast: B". The " · " separator
                    // appears only when there is a director. When "cast" is empty, "actors" is
                    // used.
                    str = (strStringField5.isEmpty() ? "" : "Director: " + TextFormat.clean(strStringField5)) + (strB.isEmpty() ? "" : (strStringField5.isEmpty() ? "" : " · ") + "Cast: " + strB);
                } else {
                    // Look up the playing episode among all seasons of the series
                    Iterator itA = DetailActivity.seasonEpisodes(jsonObjectE).values().iterator();
                    while (itA.hasNext()) {
                        Iterator it2 = ((List) itA.next()).iterator();
                        while (it2.hasNext()) {
                            JsonObject jsonObject = (JsonObject) it2.next();
                            // Every episode whose id equals itemId is applied. Its label reads
                            // like "Show · S2 E5 · Title"; "S2 " is dropped when the season is
                            // empty, and the title part when the cleaned title is empty.
                            if (XtreamParser.parseLongOrZero(DetailActivity.stringField(jsonObject, "id")) == this.itemId) {
                                JsonObject jsonObject2 = (jsonObject.has("info") && jsonObject.get("info") instanceof JsonObject) ? jsonObject.getAsJsonObject("info") : null;
                                String strStringField7 = DetailActivity.stringField(jsonObject, "season");
                                String strStringField8 = DetailActivity.stringField(jsonObject, "episode_num");
                                StringBuilder sbC = new StringBuilder();
                                sbC.append(streamItem.name).append(" · ");
                                sbC.append(strStringField7.isEmpty() ? "" : "S" + strStringField7 + " ");
                                sbC.append("E").append(strStringField8);
                                sbC.append(EpisodesActivity.cleanEpisodeTitle(streamItem.name, DetailActivity.stringField(jsonObject, "title")).isEmpty() ? "" : " · " + EpisodesActivity.cleanEpisodeTitle(streamItem.name, DetailActivity.stringField(jsonObject, "title")));
                                str2 = sbC.toString();
                                String strStringField9 = DetailActivity.stringField(jsonObject2, "plot");
                                if (!strStringField9.isEmpty()) {
                                    strStringField4 = strStringField9;
                                }
                                // The episode's duration always replaces the series duration, even
                                // when it is empty. Plot and date are replaced only when the
                                // episode gives a usable value.
                                strStringField3 = DetailActivity.stringField(jsonObject2, "duration");
                                String strStringField10 = DetailActivity.stringField(jsonObject2, "releasedate");
                                if (strStringField10.isEmpty()) {
                                    strStringField10 = DetailActivity.stringField(jsonObject2, "air_date");
                                }
                                // Only a date of at least four characters replaces the series
                                // date, since four characters are later cut out as the year.
                                if (strStringField10.length() >= 4) {
                                    strStringField2 = strStringField10;
                                }
                            }
                        }
                    }
                }
                String substring = "";
                // For contentType 3 the first metadata field is the "S2 E5" or "E5" tag from the
                // episode label. Other types use the first four characters of the release date
                // ("2019-04-12" gives "2019"). Failing that, they use the item's year if positive,
                // otherwise nothing.
                if (playerActivity.kind == 3) {
                    if (str2 != null) {
                        Matcher matcher = Pattern.compile("(S\\d+ )?E\\d+").matcher(str2);
                        if (matcher.find()) {
                            substring = matcher.group().trim();
                        }
                    }
                } else if (strStringField2.length() >= 4) {
                    substring = strStringField2.substring(0, 4);
                } else if (streamItem.year > 0) {
                    substring = "" + streamItem.year;
                }
                String strJoinMeta = DetailActivity.joinMeta(substring, strStringField, rating, strStringField3);
                // Views are not updated here. All values are handed to DescriptionUpdater through
                // postToMain.
                playerActivity.postToMain(new DescriptionUpdater(playerActivity, container, titleView, strJoinMeta, subtitleView, strStringField4, str, genreView, str2, durationView));
            } catch (Throwable th2) {
                // The response is closed on both paths. A close failure during an error is
                // attached as suppressed, so the original error is the one rethrown.
                try {
                    httpResponse.close();
                } catch (Throwable th3) {
                    th2.addSuppressed(th3);
                }
                throw th2;
            }
            httpResponse.close();
            return null;
        } catch (Exception unused) {
            // Failures in the request, the parsing or the close all end here and show the error
            // state.
            playerActivity.postToMain(new DetailsErrorTask(playerActivity, container, subtitleView, 1));
            return null;
        }
    }
}
