package com.pelmefen.app;

import app.dispatch.XtreamClient;
import app.iptv.XtreamParser;
import app.ui.AppState;
import app.ui.EpisodesAdapter;
import app.ui.EpisodesClickListener;
import app.ui.EpisodesRefreshTask;
import app.ui.Playlist;
import app.ui.ShowData;
import app.ui.StreamItem;
import app.ui.UiUpdateTask;
import app.ui.UiUtils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Seasons of one series on the left, the chosen season's episode cards on the right. */
public class EpisodesActivity extends SecureBaseActivity {
    /** Handed over by DetailActivity.openEpisodes just before this screen starts. */
    public static ShowData pendingShow;
    public ShowData showData;
    public ArrayList<String> seasons;
    public String selectedSeason, pendingSeason;
    /** The selected season's episodes, as bound to the episode cards. */
    public List episodes;
    public RecyclerView seasonList, episodeList;
    public EpisodesAdapter seasonAdapter, episodeAdapter;
    public TextView resumeButton;
    public boolean tvLayout;
    public final EpisodesRefreshTask seasonSelectRunnable = new EpisodesRefreshTask(this, 0);
    public final EpisodesRefreshTask pendingFocusTask = new EpisodesRefreshTask(this, 1);

    /** A numeric season key reads "Season 2"; any other key is shown as it is. */
    public static String seasonTitle(String season) {
        return season.matches("\\d+") ? "Season " + season : season;
    }

    public static String episodeCountLabel(int count) {
        return count == 1 ? "1 episode" : count + " episodes";
    }

    /**
     * Drops a leading show name and "S01E02" code with their separators, so "Show - S01E02 - Pilot"
     * gives "Pilot". Returns "" when nothing else is left.
     */
    public static String cleanEpisodeTitle(String showName, String title) {
        String cleaned = title.trim();
        if (showName != null && !showName.isEmpty() && cleaned.toLowerCase(Locale.ROOT).startsWith(showName.toLowerCase(Locale.ROOT)))
            cleaned = cleaned.substring(showName.length());
        return cleaned.replaceFirst("(?i)^[\\s\\-–:|·.]*(S\\d+\\s*E\\d+)?[\\s\\-–:|·.]*", "").trim();
    }

    /** The episode's "info" object from get_series_info, or null when it has none. */
    public static JsonObject episodeInfo(JsonObject episode) {
        return episode.has("info") && episode.get("info") instanceof JsonObject ? episode.getAsJsonObject("info") : null;
    }

    /**
     * Plays episodes[index] from start ms with the whole list as the player's queue; the player
     * records history as kind 3 under the series id.
     */
    public static void play(Activity activity, long playlistId, Playlist playlist, StreamItem item, long showId,
                            ArrayList<JsonObject> episodes, int index, long start) {
        int size = episodes.size();
        String[] urls = new String[size];
        String[] titles = new String[size];
        long[] ids = new long[size];
        XtreamClient labeler = new XtreamClient(playlist);
        for (int k = 0; k < size; k++) {
            JsonObject episode = episodes.get(k);
            ids[k] = XtreamParser.parseLongOrZero(DetailActivity.stringField(episode, "id"));
            // A provider's direct link wins over the URL built from the login.
            String direct = DetailActivity.stringField(episode, "direct_source");
            String extension = DetailActivity.stringField(episode, "container_extension");
            urls[k] = !direct.isEmpty() ? direct : labeler.buildEpisodeUrl(ids[k], extension.isEmpty() ? "mp4" : extension);
            String season = DetailActivity.stringField(episode, "season");
            String number = DetailActivity.stringField(episode, "episode_num");
            String cleanTitle = cleanEpisodeTitle(item.name, DetailActivity.stringField(episode, "title"));
            titles[k] = item.name + " · " + (season.isEmpty() ? "" : "S" + season + " ") + "E"
                    + (number.isEmpty() ? String.valueOf(k + 1) : number) + (cleanTitle.isEmpty() ? "" : " · " + cleanTitle);
        }
        UiUtils.startVodPlayback(activity, playlistId, urls, titles, ids, 3, showId, index, start);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showData = pendingShow;
        // The handoff is static, so a restarted process has nothing to show.
        if (showData == null || showData.episodes.isEmpty()) { finish(); return; }
        tvLayout = AppState.isTvDevice(this);
        seasons = new ArrayList<>(showData.episodes.keySet());

        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(UiUtils.dpToPx(this, 24), UiUtils.dpToPx(this, 12), UiUtils.dpToPx(this, 24), 0);
        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView back = UiUtils.createButton(this, "Back", 0, 0xFF455A64, 0xFF78909C);
        back.setOnClickListener(new EpisodesClickListener(this, 0));
        header.addView(back, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, UiUtils.dpToPx(this, 40)));
        TextView title = UiUtils.createTextView(this, showData.item.name, tvLayout ? 22 : 19, 0xFFFFFFFF, true);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setPadding(UiUtils.dpToPx(this, 16), 0, UiUtils.dpToPx(this, 16), 0);
        header.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        resumeButton = UiUtils.createButton(this, "Play", 13, 0xFFE91E63, 0xFFFF7A18);
        resumeButton.setOnClickListener(new EpisodesClickListener(this, 1));
        header.addView(resumeButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, UiUtils.dpToPx(this, 40)));
        column.addView(header);

        LinearLayout body = new LinearLayout(this);
        body.setPadding(0, UiUtils.dpToPx(this, 10), 0, 0);
        column.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        seasonList = new RecyclerView(this);
        seasonList.setLayoutManager(new LinearLayoutManager(this));
        seasonAdapter = new EpisodesAdapter(this, 1);
        seasonList.setAdapter(seasonAdapter);
        body.addView(seasonList, new LinearLayout.LayoutParams(UiUtils.dpToPx(this, tvLayout ? 240 : 200), LinearLayout.LayoutParams.MATCH_PARENT));
        episodeList = new RecyclerView(this);
        episodeList.setLayoutManager(new LinearLayoutManager(this));
        episodeAdapter = new EpisodesAdapter(this, 0);
        episodeList.setAdapter(episodeAdapter);
        LinearLayout.LayoutParams episodeParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        episodeParams.setMargins(UiUtils.dpToPx(this, 14), 0, 0, 0);
        body.addView(episodeList, episodeParams);
        setContentView(wrapWithOverlay(column));

        String season = getIntent().getStringExtra("season");
        showSeason(season != null && showData.episodes.containsKey(season) ? season : seasons.get(0), true);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (showData == null) return;
        // Back from the player: progress bars and the Resume label follow the new history.
        resumeButton.setText(savedPosition() == null ? "Play" : "Resume");
        episodeAdapter.notifyDataSetChanged();
    }

    @Override
    public final int getSelectedTab() { return 2; }

    /** Binds season's episodes; with focusFirst the first card takes focus once laid out. */
    public final void showSeason(String season, boolean focusFirst) {
        mainHandler.removeCallbacks(seasonSelectRunnable);
        mainHandler.removeCallbacks(pendingFocusTask);
        selectedSeason = season;
        pendingSeason = null;
        episodes = (List) showData.episodes.get(season);
        seasonAdapter.notifyDataSetChanged();
        episodeAdapter.notifyDataSetChanged();
        episodeList.scrollToPosition(0);
        if (focusFirst) mainHandler.post(pendingFocusTask);
    }

    /** Shows season, focuses its episode at index and plays it. */
    public final void openSeason(int index, String season) {
        showSeason(season, false);
        episodeList.scrollToPosition(index);
        episodeList.post(new UiUpdateTask(index, 0, this));
        playEpisode(index, episodes);
    }

    /**
     * Plays seasonEpisodes[position] with every season as the queue, from the saved position unless it
     * is within 30 s of the end.
     */
    public final void playEpisode(int position, List seasonEpisodes) {
        ArrayList<JsonObject> allEpisodes = new ArrayList<>();
        int index = position;
        boolean before = true;
        for (Object seasonEpisodeList : showData.episodes.values()) {
            if (seasonEpisodeList == seasonEpisodes) before = false;
            if (before) index += ((List) seasonEpisodeList).size();
            allEpisodes.addAll((List) seasonEpisodeList);
        }
        long episodeId = XtreamParser.parseLongOrZero(DetailActivity.stringField((JsonObject) seasonEpisodes.get(position), "id"));
        long[] progress = appSession.getHistoryPosition(3, showData.playlistId, episodeId);
        long startPosition = progress != null && progress[0] < progress[1] - 30000L ? progress[0] : 0L;
        play(this, showData.playlistId, showData.playlist, showData.item, showData.showId, allEpisodes, index, startPosition);
    }

    /** The season key and index (as text) of the last watched episode, or null when none is saved. */
    public final String[] savedPosition() {
        long resumeEpisodeId = XtreamParser.parseLongOrZero(appSession.getHistoryExtra(showData.playlistId, showData.showId));
        if (resumeEpisodeId == 0) return null;
        for (Object entry : showData.episodes.entrySet()) {
            Map.Entry season = (Map.Entry) entry;
            List seasonEpisodes = (List) season.getValue();
            for (int i = 0; i < seasonEpisodes.size(); i++)
                if (XtreamParser.parseLongOrZero(DetailActivity.stringField((JsonObject) seasonEpisodes.get(i), "id")) == resumeEpisodeId)
                    return new String[]{(String) season.getKey(), String.valueOf(i)};
        }
        return null;
    }
}
