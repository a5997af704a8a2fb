package com.pelmefen.app;

import app.dispatch.RecordTask;
import app.ui.ActivityTask;
import app.ui.AppState;
import app.ui.CategoryAdapter;
import app.ui.CategoryNavBar;
import app.ui.ChannelListAdapter;
import app.ui.ClippedRecyclerView;
import app.ui.DeferredRunnable;
import app.ui.LiveClickListener;
import app.ui.LivePlayerListener;
import app.ui.LiveRetryTask;
import app.ui.PlaybackResultTask;
import app.ui.StreamCatalog;
import app.ui.StreamItem;
import app.ui.UiUtils;
import loader.ChannelLoadTask;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Live TV browser: categories on the left, the channels of the chosen category in the middle, and
 * a preview player with its guide box and buttons on the right.
 */
public class LiveActivity extends SecureBaseActivity {
    public long playlistId;
    // Null until the first load has been bound; PlaybackRunnable binds only while it is null.
    public StreamCatalog catalog;
    public CategoryNavBar navigationController;
    public ClippedRecyclerView categoryRecycler;
    public ClippedRecyclerView channelRecycler;
    public CategoryAdapter categoryAdapter;
    public ChannelListAdapter channelAdapter;
    public TextView headerText;
    public int defaultTextColor;
    public TextView statusView;
    public LinearLayout guideContainer;
    public PlayerView playerView;
    public ExoPlayer player;
    public StreamItem currentChannel;
    // The channel last focused in the list; it is previewed after a short delay.
    public StreamItem pendingChannel;
    public String currentCategory;
    public String currentUrl;
    // The category last focused in the list; it is opened after a short delay.
    public String pendingCategory;
    // Set once the other stream format has been tried for the current channel.
    public boolean triedOtherFormat;
    public int retryCount;
    public boolean isLoadingChannels;
    // Focus changes before this time come from binding the lists, not from the user.
    public long ignoreFocusUntil;
    // Low-data mode waits longer before previewing a focused channel.
    public boolean lowData;
    public int focusedCategoryIndex;
    public int focusedChannelIndex;
    public final DeferredRunnable channelSelectTask = new DeferredRunnable(this, 0);
    public final DeferredRunnable loadingTimeoutTask = new DeferredRunnable(this, 2);
    public final DeferredRunnable slowLoadTask = new DeferredRunnable(this, 4);
    public final DeferredRunnable categorySelectTask = new DeferredRunnable(this, 6);
    public final DeferredRunnable stallCheck = new DeferredRunnable(this, 7);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playlistId = AppState.getActiveId(this);
        currentCategory = getIntent().getStringExtra("cat");
        if (currentCategory == null) currentCategory = "all";
        lowData = prefs.getBoolean("lowData", false);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        navigationController = new CategoryNavBar(this, 0);
        root.addView(navigationController.buildHeader(null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout body = new LinearLayout(this);
        body.setPadding(UiUtils.dpToPx(this, 10), UiUtils.dpToPx(this, 6), UiUtils.dpToPx(this, 10), UiUtils.dpToPx(this, 8));
        root.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        // Left: search field and categories.
        categoryRecycler = new ClippedRecyclerView(this, null);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(this));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.9f);
        params.setMargins(0, 0, UiUtils.dpToPx(this, 8), 0);
        body.addView(navigationController.buildSearchLayout(categoryRecycler), params);

        // Middle: header line and channels.
        LinearLayout middle = new LinearLayout(this);
        middle.setOrientation(LinearLayout.VERTICAL);
        headerText = UiUtils.createTextView(this, "Loading channels\u2026", 15, 0xFFFFFFFF, true);
        headerText.setSingleLine(true);
        headerText.setEllipsize(TextUtils.TruncateAt.END);
        headerText.setPadding(UiUtils.dpToPx(this, 4), UiUtils.dpToPx(this, 2), UiUtils.dpToPx(this, 4), UiUtils.dpToPx(this, 6));
        defaultTextColor = headerText.getCurrentTextColor();
        middle.addView(headerText);
        channelRecycler = new ClippedRecyclerView(this, null);
        channelRecycler.setLayoutManager(new LinearLayoutManager(this));
        middle.addView(channelRecycler, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.3f);
        params.setMargins(0, 0, UiUtils.dpToPx(this, 10), 0);
        body.addView(middle, params);

        // Right: preview with its status line, the guide box and the buttons.
        LinearLayout right = new LinearLayout(this);
        right.setOrientation(LinearLayout.VERTICAL);
        FrameLayout preview = new FrameLayout(this);
        preview.setBackgroundColor(0xFF000000);
        playerView = (PlayerView) getLayoutInflater().inflate(R.layout.view_player, preview, false);
        playerView.setUseController(false);
        preview.addView(playerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        statusView = UiUtils.createTextView(this, "Select a channel", 14, 0xFFFFFFFF, false);
        statusView.setGravity(Gravity.CENTER);
        statusView.setPadding(UiUtils.dpToPx(this, 10), UiUtils.dpToPx(this, 6), UiUtils.dpToPx(this, 10), UiUtils.dpToPx(this, 6));
        statusView.setBackground(UiUtils.roundedBackground(UiUtils.dpToPx(this, 8), 0x99000000));
        preview.addView(statusView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        right.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.1f));
        guideContainer = new LinearLayout(this);
        guideContainer.setOrientation(LinearLayout.VERTICAL);
        guideContainer.setPadding(0, UiUtils.dpToPx(this, 6), 0, UiUtils.dpToPx(this, 6));
        right.addView(guideContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.7f));
        String[] labels = {"Record", "Catch-up", "Favourite", "Full screen", "Guide", "Reload"};
        int[] icons = {5, 28, 4, 29, 34, 10};
        int[][] colors = {{0xFFC62828, 0xFFFF5252}, {0xFF00838F, 0xFF26C6DA}, {0xFFFF8F00, 0xFFFFCA28},
                {0xFF1565C0, 0xFF42A5F5}, {0xFF6A1B9A, 0xFFAB47BC}, {0xFF455A64, 0xFF78909C}};
        LinearLayout row = null;
        for (int i = 0; i < labels.length; i++) {
            // Three buttons a row, in LiveClickListener's action order.
            if (i % 3 == 0) {
                row = new LinearLayout(this);
                right.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(this, 40)));
            }
            TextView button = UiUtils.createButton(this, labels[i], icons[i], colors[i][0], colors[i][1]);
            button.setTextSize(12);
            button.setOnClickListener(new LiveClickListener(this, i));
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            params.setMargins(UiUtils.dpToPx(this, 3), UiUtils.dpToPx(this, 3), UiUtils.dpToPx(this, 3), UiUtils.dpToPx(this, 3));
            row.addView(button, params);
        }
        body.addView(right, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.4f));
        setContentView(wrapWithOverlay(root));

        player = UiUtils.buildPlayer(this);
        player.addListener(new LivePlayerListener(this));
        playerView.setPlayer(player);
        loadChannels();
    }

    /** Loads the live catalogue off the UI thread; PlaybackRunnable 2 binds it, ActionTask 14 reports a failure. */
    public final void loadChannels() {
        isLoadingChannels = true;
        // A reload binds the fresh catalogue, since the result is only bound while this is null.
        catalog = null;
        headerText.setText("Loading channels\u2026");
        mainHandler.removeCallbacks(loadingTimeoutTask);
        mainHandler.removeCallbacks(slowLoadTask);
        mainHandler.postDelayed(loadingTimeoutTask, 4000);
        mainHandler.postDelayed(slowLoadTask, 25000);
        runOnAuxExecutor(new DeferredRunnable(this, 1));
    }

    /** Shows the message in the header, which then reloads the channels when clicked. */
    public final void showRetry(String message) {
        headerText.setText(message + "  \u00b7  Retry \u21bb");
        headerText.setTextColor(0xFFFF4081);
        headerText.setFocusable(true);
        headerText.setClickable(true);
        headerText.setOnClickListener(new LiveClickListener(this, 5));
        headerText.requestFocus();
    }

    public final void updateHeader(int count) {
        headerText.setText("Live TV \u00b7 " + count + (count == 1 ? " channel" : " channels"));
    }

    /** Opens a category; ActivityTask loads its channels off the UI thread. */
    public final void selectCategory(String key, boolean focusFirst) {
        currentCategory = key;
        categoryAdapter.selectedId = key;
        categoryAdapter.notifyDataSetChanged();
        int index = categoryAdapter.indexOfId(key);
        if (index >= 0) focusedCategoryIndex = index;
        runOnAuxExecutor(new ActivityTask(this, key, focusFirst, 0));
    }

    /** Starts the preview of a channel and loads its guide box. */
    public final void selectChannel(StreamItem item) {
        if (player == null) return;
        currentChannel = item;
        channelAdapter.selectedId = item.id;
        channelAdapter.notifyDataSetChanged();
        retryCount = 0;
        triedOtherFormat = false;
        currentUrl = catalog.resolveStreamUrl(item);
        statusView.setText("Loading\u2026");
        statusView.setVisibility(View.VISIBLE);
        player.setMediaItem(UiUtils.buildMediaItem(currentUrl, true));
        player.prepare();
        player.setPlayWhenReady(true);
        // A stream that is not playing within 12 s gets the other format once.
        mainHandler.removeCallbacks(stallCheck);
        mainHandler.postDelayed(stallCheck, 12000);
        guideContainer.removeAllViews();
        guideContainer.addView(UiUtils.createTextView(this, "Loading guide\u2026", 13, 0x88FFFFFF, false));
        runWithTimeout(new PlaybackResultTask(this, item.id, 0), new RecordTask(2, item.id, this));
    }

    /** The channel picked is the one already previewed: it opens full screen. */
    public final void refreshChannel(StreamItem item) {
        currentChannel = item;
        launchPlayer(item);
    }

    public final void launchPlayer(StreamItem item) {
        UiUtils.playLiveChannel(this, playlistId, currentCategory, item);
    }

    public final void toggleFavourite(StreamItem item) {
        boolean added = appSession.toggleFavorite(0, playlistId, item.id);
        showToast(added ? "Added to Favourites" : "Removed from Favourites");
        // Re-reads the favourites, which refreshes the marks and the category counts.
        runInBackground(new DeferredRunnable(this, 8));
    }

    /** Scrolls the channel list to the top and focuses the first row once it is laid out. */
    public final void scrollChannelList(int attempt) {
        focusedChannelIndex = 0;
        channelRecycler.scrollToPosition(0);
        channelRecycler.postDelayed(new LiveRetryTask(this, attempt, 2), 50);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (navigationController.onKeyEvent(event)) return true;
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (catalog == null) return;
        // Favourites and locks may have changed in the player.
        runInBackground(new DeferredRunnable(this, 8));
        if (UiUtils.returnCategory != null) {
            runOnAuxExecutor(new ChannelLoadTask(this, catalog, prefs.getInt("liveReturn", 0), 1));
        } else {
            if (currentChannel != null && AppState.canWatchProgramme(catalog, currentChannel)) selectChannel(currentChannel);
            mainHandler.post(new DeferredRunnable(this, 9));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mainHandler.removeCallbacks(channelSelectTask);
        mainHandler.removeCallbacks(stallCheck);
        if (player != null) player.stop();
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            playerView.setPlayer(null);
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
