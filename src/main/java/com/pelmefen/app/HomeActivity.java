/*
 * Builds the home screen in code: a header with logo, version, clock, date and a playlist line; a
 * grid of seven tiles; and a row of five action buttons, each tied to a click listener that
 * carries an index or its row data. onCreate lays out the views and restyles the tiles through
 * styleCard only when AppState.isTvDevice is false. It then gives every tile and button a
 * generated id and wires the D-pad focus graph through setFocusNeighbours and idOf. onResume
 * routes away when there is no active playlist; otherwise it may start a refresh guarded by shared
 * UiUtils flags, schedules indexing, starts an update task and fills the playlist line.
 */
package com.pelmefen.app;

import app.dispatch.ActionTask;

import app.ui.ActivityUpdateTask;
import app.ui.BackgroundTask;
import app.ui.AutoSizeTextListener;
import app.ui.HomeNavClickListener;
import app.ui.ShimmerView;
import app.ui.UiUtils;
import app.ui.DialogClickListener;
import app.ui.RowClickListener;
import app.ui.AppState;
import app.ui.SearchIndexer;
import app.ui.Playlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HomeActivity extends SecureBaseActivity {
    public static final int NO_ID = 0;
    /**
     * These public view fields are assigned in onCreate. playlistInfoView is rewritten on every
     * onResume, and continueWatchingText starts empty inside the Continue watching tile.
     */
    public FrameLayout liveTvButton;
    public TextView playlistInfoView;
    public TextView continueWatchingText;
    public TextView versionView;

    // Returns the id of the given view, or the fallback view's own id when no view is given.
    public static int idOf(View anyView, Object viewOrId) {
        // Any argument that is not a View, including the Integer 0 the focus wiring passes, falls
        // through to the fallback view's id.
        if (viewOrId instanceof View) return ((View) viewOrId).getId();
        return anyView.getId();
    }

    /**
     * Wire all four D-pad focus directions at once — LEFT, RIGHT, UP, DOWN.
     * Any argument that is not a View makes that direction point back at the view itself.
     */
    public static void setFocusNeighbours(View view, Object left, Object right, Object up, Object down) {
        view.setNextFocusLeftId(idOf(view, left));
        view.setNextFocusRightId(idOf(view, right));
        view.setNextFocusUpId(idOf(view, up));
        view.setNextFocusDownId(idOf(view, down));
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // compact is true when AppState.isTvDevice returns false; every "compact ? a : b" below then picks
        // the first, smaller size.
        boolean compact = !AppState.isTvDevice(this);
        FrameLayout root = new FrameLayout(this);
        // The shimmer is added to the root before the content column, so it is drawn behind
        // everything else.
        root.addView(new ShimmerView(this, true), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (compact) layout.setPadding(UiUtils.dpToPx(this, 24), UiUtils.dpToPx(this, 10), UiUtils.dpToPx(this, 24), UiUtils.dpToPx(this, 10));
        else layout.setPadding(UiUtils.dpToPx(this, 36), UiUtils.dpToPx(this, 16), UiUtils.dpToPx(this, 36), UiUtils.dpToPx(this, 14));
        root.addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);
        ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.ic_logo);
        // The logo is a fixed square of 36 dp in compact mode or 44 dp otherwise.
        header.addView(logo, new LinearLayout.LayoutParams(UiUtils.dpToPx(this, compact ? 36 : 44), UiUtils.dpToPx(this, compact ? 36 : 44)));
        TextView title = UiUtils.createTextView(this, "Amore Player", compact ? 22 : 26, Color.WHITE, true);
        title.setPadding(UiUtils.dpToPx(this, 12), 0, 0, 0);
        title.setShadowLayer(8f, 0, 2f, 0x66000000);
        header.addView(title);
        versionView = UiUtils.createTextView(this, "v" + SettingsActivity.getAppVersion(this), compact ? 12 : 14, 0xDDFFFFFF, false);
        versionView.setPadding(UiUtils.dpToPx(this, 16), UiUtils.dpToPx(this, 6), 0, 0);
        // Zero width with weight 1 makes the version text take all spare header width, which
        // pushes clockBox to the right edge.
        header.addView(versionView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout clockBox = new LinearLayout(this);
        clockBox.setOrientation(LinearLayout.VERTICAL);
        clockBox.setGravity(Gravity.END);
        TextClock clock = new TextClock(this);
        clock.setFormat24Hour("HH:mm");
        clock.setFormat12Hour("h:mm a");
        // When the stored "h24" flag is false, the 24-hour pattern is replaced by the 12-hour one,
        // so the clock shows "h:mm a" whichever mode the device uses.
        if (!getApplicationContext().getSharedPreferences("amore2", MODE_PRIVATE).getBoolean("h24", true)) clock.setFormat24Hour("h:mm a");
        clock.setTextColor(Color.WHITE);
        clock.setTextSize(compact ? 22 : 26);
        clock.setTypeface(Typeface.DEFAULT_BOLD);
        TextClock date = new TextClock(this);
        date.setFormat24Hour("EEE, dd MMM yyyy");
        date.setFormat12Hour("EEE, dd MMM yyyy");
        date.setTextColor(0xEEFFFFFF);
        date.setTextSize(compact ? 12 : 14);
        playlistInfoView = UiUtils.createTextView(this, "", compact ? 12 : 13, 0xFFFFE082, true);
        clockBox.addView(clock);
        clockBox.addView(date);
        clockBox.addView(playlistInfoView);
        header.addView(clockBox);
        layout.addView(header);
        LinearLayout grid = new LinearLayout(this);
        grid.setPadding(0, UiUtils.dpToPx(this, compact ? 6 : 14), 0, UiUtils.dpToPx(this, compact ? 6 : 14));
        // The click index given to HomeNavClickListener is separate from the tile's numeric
        // argument: Live TV uses 0 here, and the Continue watching tile, built with 33, uses 1.
        liveTvButton = UiUtils.createIconTile(this, "Live TV", 1, 0xFF1565C0, 0xFF00E5FF, 96, 30);
        liveTvButton.setOnClickListener(new HomeNavClickListener(this, 0));
        // Against the 2f weight of the right-hand column, Live TV gets 1.15 / 3.15, about 36.5% of
        // the grid width before margins.
        LinearLayout.LayoutParams liveTvParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.15f);
        liveTvParams.setMargins(UiUtils.dpToPx(this, 8), UiUtils.dpToPx(this, 8), UiUtils.dpToPx(this, 10), UiUtils.dpToPx(this, 8));
        grid.addView(liveTvButton, liveTvParams);
        LinearLayout vertical = new LinearLayout(this);
        vertical.setOrientation(LinearLayout.VERTICAL);
        grid.addView(vertical, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2f));
        LinearLayout topRow = new LinearLayout(this);
        LinearLayout bottomRow = new LinearLayout(this);
        // Top and bottom rows split the column height 1.25 to 1, so the movie and series row gets
        // about 55.6% of it.
        vertical.addView(topRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.25f));
        vertical.addView(bottomRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        FrameLayout movies = UiUtils.createIconTile(this, "Movies", 2, 0xFFFF6D00, 0xFFD50000, 70, 24);
        FrameLayout series = UiUtils.createIconTile(this, "Series", 3, 0xFF7B1FA2, 0xFFFF4081, 70, 24);
        FrameLayout favorites = UiUtils.createIconTile(this, "Favourites", 4, 0xFFFFB300, 0xFFFF8F00, 48, 18);
        FrameLayout recordings = UiUtils.createIconTile(this, "Recordings", 5, 0xFF2E7D32, 0xFF76FF03, 48, 18);
        FrameLayout playlists = UiUtils.createIconTile(this, "Playlists", 6, 0xFF00796B, 0xFF1DE9B6, 48, 18);
        FrameLayout resume = UiUtils.createIconTile(this, "Continue watching", 33, 0xFF00C853, 0xFF00695C, 44, 16);
        continueWatchingText = UiUtils.createTextView(this, "", 10, 0xEEFFFFFF, false);
        continueWatchingText.setGravity(Gravity.CENTER);
        continueWatchingText.setMaxLines(2);
        continueWatchingText.setEllipsize(TextUtils.TruncateAt.END);
        continueWatchingText.setPadding(UiUtils.dpToPx(this, 8), 0, UiUtils.dpToPx(this, 8), 0);
        ((LinearLayout) resume.getChildAt(0)).addView(continueWatchingText);
        resume.setOnClickListener(new HomeNavClickListener(this, 1));
        movies.setOnClickListener(new HomeNavClickListener(this, 2));
        series.setOnClickListener(new HomeNavClickListener(this, 3));
        favorites.setOnClickListener(new HomeNavClickListener(this, 4));
        recordings.setOnClickListener(new HomeNavClickListener(this, 5));
        playlists.setOnClickListener(new HomeNavClickListener(this, 6));
        // Only compact screens are restyled. On TV the tiles keep the sizes passed to
        // createIconTile.
        if (compact) {
            styleCard(liveTvButton, 78, 28, false, 1);
            styleCard(movies, 44, 21, true, 1);
            styleCard(series, 44, 21, true, 1);
            // The resume tile gets two title lines and a small icon so its extra text still fits.
            styleCard(resume, 24, 12.5f, false, 2);
            continueWatchingText.setTextSize(9f);
            for (FrameLayout card : new FrameLayout[]{favorites, recordings, playlists}) {
                styleCard(card, 30, 14, false, 2);
            }
        }
        // Insertion order sets the left-to-right child order in each row, which the focus wiring
        // below mirrors.
        for (FrameLayout card : new FrameLayout[]{movies, series}) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(UiUtils.dpToPx(this, 8), UiUtils.dpToPx(this, 8), UiUtils.dpToPx(this, 8), UiUtils.dpToPx(this, 8));
            topRow.addView(card, params);
        }
        for (FrameLayout card : new FrameLayout[]{resume, favorites, recordings, playlists}) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(UiUtils.dpToPx(this, 8), UiUtils.dpToPx(this, 8), UiUtils.dpToPx(this, 8), UiUtils.dpToPx(this, 8));
            bottomRow.addView(card, params);
        }
        // Zero height with weight 1 lets the grid fill whatever height the header and the action
        // row leave.
        layout.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout actions = new LinearLayout(this);
        actions.setGravity(Gravity.CENTER);
        // Each row holds a label, a number and two colours. The casts in the loop need exactly
        // String, Integer, Integer, Integer in that order.
        Object[][] actionItems = {
            {"Search", 7, 0xFF5E35B1, 0xFF8E24AA},
            {"Settings", 8, 0xFF455A64, 0xFF78909C},
            {"Account", 9, 0xFF0277BD, 0xFF26C6DA},
            {"Reload", 10, 0xFF2E7D32, 0xFF66BB6A},
            {"Exit", 11, 0xFFC62828, 0xFFEF5350}
        };
        for (Object[] action : actionItems) {
            TextView button = UiUtils.createButton(this, (String) action[0], (Integer) action[1], (Integer) action[2], (Integer) action[3]);
            // The five buttons share the row width equally by weight 1, at a fixed height of 44 dp
            // compact or 50 dp otherwise.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, UiUtils.dpToPx(this, compact ? 44 : 50), 1);
            params.setMargins(UiUtils.dpToPx(this, compact ? 7 : 8), 0, UiUtils.dpToPx(this, compact ? 7 : 8), 0);
            if (compact) button.setTextSize(14);
            actions.addView(button, params);
            // The listener receives the whole row array, not just the label.
            button.setOnClickListener(new RowClickListener(this, action, 5));
        }
        layout.addView(actions);
        // D-pad focus graph: every direction of every tile and action button is wired explicitly.
        View[] actionButtons = new View[actions.getChildCount()];
        // The buttons are collected in creation order, so index 0 is Search and index 4 is Exit.
        for (int i = 0; i < actionButtons.length; i++) actionButtons[i] = actions.getChildAt(i);

        // Ids are generated here so the focus graph below can reference the views.
        View live = liveTvButton, movie = movies, tvSeries = series, keepWatching = resume,
             favouriteCard = favorites, recordingCard = recordings, playlistCard = playlists;
        // This must run before setFocusNeighbours, because idOf reads getId at call time. An id
        // assigned later would not update the stored neighbour ids.
        for (View view : new View[]{live, movie, tvSeries, keepWatching, favouriteCard, recordingCard, playlistCard})
            view.setId(View.generateViewId());
        for (View button : actionButtons) button.setId(View.generateViewId());

        // Passing 0 for LEFT and UP makes Live TV its own neighbour there, so focus stays put at
        // the grid's left and top edges. DOWN leads to the Search button.
        setFocusNeighbours(live,            0,         movie,           0,            actionButtons[0]);
        setFocusNeighbours(movie,           live,      tvSeries,        0,            keepWatching);
        // Series moves DOWN to the recordings card, under the right half of the top row.
        setFocusNeighbours(tvSeries,        movie,     0,               0,            recordingCard);
        setFocusNeighbours(keepWatching,    live,      favouriteCard,   movie,        actionButtons[1]);
        setFocusNeighbours(favouriteCard,   keepWatching, recordingCard, movie,       actionButtons[2]);
        setFocusNeighbours(recordingCard,   favouriteCard, playlistCard, tvSeries,    actionButtons[3]);
        setFocusNeighbours(playlistCard,    recordingCard, 0,            tvSeries,    actionButtons[4]);
        // Action buttons move LEFT/RIGHT along the row and UP into the card above them.
        View[] homeMenu = {live, keepWatching, favouriteCard, recordingCard, playlistCard};
        // homeMenu has five entries, the same as the action rows, so Math.min only clamps if more
        // buttons are added. Button 2 (Account) goes UP to favouriteCard, for example.
        for (int i = 0; i < actionButtons.length; i++)
            setFocusNeighbours(actionButtons[i], i > 0 ? actionButtons[i - 1] : 0,
                    i < actionButtons.length - 1 ? actionButtons[i + 1] : 0,
                    homeMenu[Math.min(i, homeMenu.length - 1)], 0);
        // The content view is set after all ids and focus links exist, so the first layout already
        // has the full focus graph.
        setContentView(root);
        setPendingFocus(liveTvButton);
        
        long activeId = AppState.getActiveId(this);
        Context appContext = getApplicationContext();
        // The background task is only started when AppState reports a positive active id. Zero or
        // a negative id starts nothing here.
        if (activeId > 0) runInBackground(new BackgroundTask(appContext, activeId, 0));
    }

    public final void styleCard(FrameLayout card, int imageDp, float titleSp, boolean horizontal, int lines) {
        // This expects each tile's content to be a LinearLayout whose child 0 is the icon and
        // child 1 the title TextView, as createIconTile builds it.
        LinearLayout content = (LinearLayout) card.getChildAt(0);
        View icon = content.getChildAt(0);
        TextView text = (TextView) content.getChildAt(1);
        icon.setLayoutParams(new LinearLayout.LayoutParams(UiUtils.dpToPx(this, imageDp), UiUtils.dpToPx(this, imageDp)));
        // horizontal switches the card to a horizontal, centred, wrap-content row with the icon beside
        // the title. Otherwise the vertical stack is kept and only padding changes.
        if (horizontal) {
            content.setOrientation(LinearLayout.HORIZONTAL);
            content.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            content.setGravity(Gravity.CENTER_VERTICAL);
            text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            text.setPadding(UiUtils.dpToPx(this, 12), 0, UiUtils.dpToPx(this, 6), 0);
        } else {
            text.setPadding(UiUtils.dpToPx(this, 6), UiUtils.dpToPx(this, 4), UiUtils.dpToPx(this, 6), 0);
        }
        text.setTextSize(titleSp);
        text.setMaxLines(lines);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setIncludeFontPadding(false);

        // Each call adds one more layout listener to the card. styleCard is called once per card,
        // and only from onCreate.
        card.addOnLayoutChangeListener(new AutoSizeTextListener(this, card, content, icon, text, horizontal));
    }
    
    @Override
    public final void onResume() {
        super.onResume();
        Playlist active = AppState.getActivePlaylist(this);
        // With no active playlist the method returns right after routing, so everything below can
        // dereference active.
        if (active == null) {
            StartActivity.routeToNextScreen(this);
            return;
        }
        
        Context appContext = getApplicationContext();
        SharedPreferences settings = appContext.getSharedPreferences("amore2", MODE_PRIVATE);
        int refreshHours = settings.getInt("autoRefreshH", 24);
        
        // A refresh is only considered when auto refresh is on, no refresh is already flagged, and
        // UiUtils reports no resumed players.
        if (refreshHours > 0 && !UiUtils.playlistRefreshRunning && UiUtils.resumedPlayerCount <= 0) {
            Playlist refreshPlaylist = AppState.getActivePlaylist(HomeActivity.this);
            // The long cast keeps refreshHours * 3600000 from overflowing an int, which would happen once refreshHours
            // exceeds 596. With the default refreshHours = 24, the threshold is 86,400,000 ms. A
            // lastRefreshed of 0 skips both the auto-refresh and the index scheduling below.
            if (refreshPlaylist != null && refreshPlaylist.lastRefreshed > 0 && System.currentTimeMillis() - refreshPlaylist.lastRefreshed >= (long)refreshHours * 3600000L) {
                // The shared flag is set before the task is queued, so a second onResume before it
                // runs sees it and does not start another refresh.
                UiUtils.playlistRefreshRunning = true; 
                runInBackground(new ActionTask(appContext, refreshPlaylist, 4)); 
            }
        }
        Playlist indexPlaylist = AppState.getActivePlaylist(HomeActivity.this);
        // Index scheduling runs on every resume, whatever the refresh settings or flags, as long
        // as the playlist has been refreshed at least once.
        if (indexPlaylist != null && indexPlaylist.lastRefreshed > 0) SearchIndexer.scheduleIndex(HomeActivity.this, indexPlaylist.id);
        
        long activeId = active.id;
        // An update task is queued on every resume, not just after onCreate.
        runInBackground(new ActivityUpdateTask(this, appContext, activeId, 0));
        
        // There are three outcomes: a positive expiresAt gives a day/month/four-digit-year date
        // with Locale.US, an Xtream playlist without expiry shows "unlimited", and any other
        // playlist is labelled M3U.
        playlistInfoView.setText(active.name + "  ·  " + (active.expiresAt > 0 ? "Playlist expires " + new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(active.expiresAt)) : active.isXtream() ? "Playlist expiry: unlimited" : "M3U playlist"));
    }
    
    @Override
    public final void onBackPressed() { 
        // super.onBackPressed is not called, so Back never closes the screen directly. Only the
        // Exit button's DialogClickListener acts, and Cancel has no listener.
        createDialogBuilder().setMessage("Exit Amore Player?").setPositiveButton("Exit", new DialogClickListener(1, this)).setNegativeButton("Cancel", null).show(); 
    }
}
