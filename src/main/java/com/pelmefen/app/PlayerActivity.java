/*
 * Runs full-screen playback in one of two modes chosen from the launching intent: live TV, which
 * zaps through a cached channel catalogue, or a VOD queue of URLs with saved resume positions.
 * onCreate builds the shared chrome and the ExoPlayer, then hands over to setupLiveMode or
 * setupPlaylistMode; after that, channel changes go through selectChannel and queue steps through
 * stepItem and loadItem. Overlays (channel list, guide, details sheet, D-pad panel) are tracked in
 * public fields, which the listener and task classes built with `this` read and change.
 * dispatchKeyEvent checks the open overlay first, then live keys, then the VOD controller.
 * Lifecycle callbacks save progress, pause locked content and release the player.
 */
package com.pelmefen.app;

import app.common.RecyclerTouchListener;
import app.common.TickTask;

import app.iptv.EpgProgram;

import app.ui.ActivityAwareLayout;
import app.ui.Category;
import app.ui.CategoryAdapter;
import app.ui.DetailsErrorTask;
import app.ui.DialogClickListener;
import app.ui.EpgCache;
import app.ui.ChannelListAdapter;
import app.ui.LayoutAdjuster;
import app.ui.PlaybackListener;
import app.ui.PlaybackResultTask;
import app.ui.PlayerAction;
import app.ui.PlayerActions;
import app.ui.PlayerClickListener;
import app.ui.PlayerDialogListener;
import app.ui.PlayerItemTask;
import app.ui.PlaybackQueueListener;
import app.ui.Playlist;
import app.ui.ProgramGuideView;
import app.ui.AppState;
import app.ui.SafeModeHelper;
import app.ui.StreamCatalog;
import app.ui.StreamItem;
import app.ui.SwipeTouchListener;
import app.ui.UiUtils;
import app.ui.UiUpdateTask;
import app.ui.VisibilityAwareLayout;
import app.ui.VodDetailLoader;

import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.FocusFinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.CaptionStyleCompat;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

// ═══════ PlayerActivity ═══════
public class PlayerActivity extends SecureBaseActivity {

    // ─── Constants ───────────────────────
    public static final float[] SPEEDS = { 1f, 1.25f, 1.5f, 2f, 0.5f, 0.75f };
    /**
     * The four aspect tables are read in parallel at the same resizeMode index (0 to 5).
     * RESIZE_MODES holds the PlayerView resize mode: 0 fit, 3 fill and 4 zoom in media3's
     * AspectRatioFrameLayout. Entries 3 to 5 reuse mode 0 and get their look in applyAspectRatio
     * instead: index 4, for example, keeps fit but forces ratio 1.3333 (4:3), and index 5 keeps
     * fit and scales the surface by 1.25.
     */
    public static final int[] RESIZE_MODES = { 0, 3, 4, 0, 0, 0 };
    public static final String[] ASPECT_LABELS = { "Fit", "Fill (stretch)", "Zoom (crop)", "16:9", "4:3", "Zoom 125%" };
    /**
     * A ratio of 0 tells applyAspectRatio to use the video's own width, height and pixel ratio
     * instead of a fixed value.
     */
    public static final float[] ASPECT_RATIOS = { 0f, 0f, 0f, 1.7777778f, 1.3333334f, 0f };

    // ─── Playback state ──────────────────
    public ExoPlayer player;
    public PlayerView playerView;
    /**
     * Set by loadItem in playlist mode and by selectChannel or the single-URL path in live mode.
     */
    public String currentUrl;
    public String currentTitle;
    /**
     * Playlist id taken from the intent, falling back to AppState's active id; it keys catalogue
     * lookups, history writes and favourites.
     */
    public long pid;

    // ─── Queue ───────────────────────────
    public String[] urls;
    /**
     * Parallel to urls and ids: entry i of each describes the same queue item.
     */
    public String[] titles;
    public long[] ids;
    /**
     * Position of the current item in urls; loadItem and saveProgress index the arrays with it
     * directly, so it must stay inside their bounds.
     */
    public int index;
    /**
     * Only kinds 1 and 3 write history: saveProgress returns early for 0, and its switch has no
     * other case.
     */
    public int kind; // 0 = plain, 1 = movie, 3 = episode
    /**
     * Series id for an episode queue; the series-level history entry (type 2) and the series lock
     * check are skipped unless it is above 0.
     */
    public long parentId;
    /**
     * Index into the four aspect tables; onCreate caps the stored value at the table length.
     */
    public int resizeMode;

    // ─── Live TV state ───────────────────
    public boolean live;
    /**
     * The list behind the right-hand overlay column and behind zapping. It may be a copy with one
     * extra item inserted at position 0, when the wanted channel isn't in any category list.
     */
    public List<StreamItem> channels = new ArrayList<>();
    /**
     * -1 until the first channel is chosen; selectChannel compares a requested index with it to
     * pick the direction for skipping rows.
     */
    public int channelIndex = -1;
    public StreamCatalog catalog;
    public boolean channelOverlayVisible;
    public boolean compact; // touch UI (not a TV device)
    public boolean panelMode; // D-pad focus is on the control buttons
    /**
     * Set on a fresh centre key down in panel mode and cleared on the matching key up. A key up
     * whose down came before panel mode therefore clicks nothing.
     */
    public boolean centerPressed;
    public StreamItem currentItem;
    public String currentCategory;
    public int focusIndex;
    public StreamItem previousItem; // for last-channel zapping
    public String previousCategory;
    public long infoDownTime; // down time of the INFO press that opened the details
    public TextView channelNumberView, channelNameView, programNowView, programNextView;
    public TextView hintView, digitsView, liveBadge, aspectButton, infoButton, audioButton, speedButton;
    public TextClock clock;
    public TextView channelsButton, lastChannelButton, guideButton, catchUpButton, recordButton;
    public TextView nextButton, prevButton, titleView;
    /**
     * Current playback speed multiplier; formatSpeed turns it into the Speed button label.
     */
    public float speed = 1f;
    public ProgressBar progressBar;
    public LinearLayout infoBar;
    public FrameLayout guideOverlay;
    public ProgramGuideView guideView;
    public List<EpgProgram> epgList = new ArrayList<>();
    public LinearLayout channelOverlay;
    public FrameLayout detailsOverlay;
    public ScrollView detailsScroll;
    /**
     * These three flags and the retry fields are cleared together each time selectChannel starts a
     * new stream.
     */
    public boolean pendingSeek;
    public boolean resumePending;
    /**
     * Set in onStop when locked content is paused; onResume then calls prepare again before play.
     */
    public boolean resumeOnStart;
    public FrameLayout root;
    public ViewGroup controls;
    public TextView safeButton;
    public ArrayList<Category> categories = new ArrayList<>();
    /**
     * Either "all" or a catalogue key such as the "c:" + category id form built in
     * switchToLastChannel and onResume.
     */
    public String category = "all";
    /**
     * The category to focus when LEFT moves from the channel column back to the category column.
     */
    public String overlayCategory;
    public RecyclerView leftList;
    public RecyclerView rightList;
    public CategoryAdapter leftAdapter;
    public ChannelListAdapter rightAdapter;
    /**
     * Digits typed on the remote while the overlay is closed, capped at five characters by
     * dispatchKeyEvent.
     */
    public String digitBuffer = "";
    /**
     * Reset to 0 whenever a new item or channel is loaded.
     */
    public int playbackOffset;
    // Error recovery for the current stream: reconnect attempts, whether it reached the ready
    // state, and whether the other container format (TS/HLS) was already tried.
    public int retryCount;
    public boolean hasPlayed;
    public boolean fallbackTried;

    // Runnables
    public final PlayerAction hideInfoTask = new PlayerAction(this, 1),
            autoHideTask = new PlayerAction(this, 2);
    /**
     * Posted in onResume for live mode and removed in onPause.
     */
    public final TickTask focusCheckTask = new TickTask(3, this);
    /**
     * These runnables are final fields, so removeCallbacks with the same instance cancels a
     * pending post. Each show method removes the task and then posts it again, which restarts its
     * timer rather than stacking a second one.
     */
    public final PlayerAction hideControlsTask = new PlayerAction(this, 3);
    public final PlayerAction hideChannelsTask = new PlayerAction(this, 4);
    public final PlayerAction hideDigitsTask = new PlayerAction(this, 5);
    public final PlayerAction hideHintTask = new PlayerAction(this, 6);

    /**
     * The panel-mode control that moveFocus last focused; moveFocus looks it up in visibleControls
     * to find the current ring position.
     */
    public View focusedView;
    /**
     * Uptime when panel mode was last entered; LEFT/RIGHT within 350 ms of it are ignored.
     */
    public long panelEnteredTime;

    // ═══ Helpers ══════════════════════════

    /** Whether {@code view} lies anywhere below {@code ancestor}. */
    public static boolean isDescendant(View ancestor, View view) {
        // Walks the parent chain upwards. The view itself is never compared, so passing the same
        // view as both arguments returns false.
        ViewParent p = view.getParent();
        while (p != null) {
            if (p == ancestor)
                return true;
            p = p.getParent();
        }
        return false;
    }

    /** Speed label such as "1x" or "1.25x". */
    public static String formatSpeed(float value) {
        // The int cast truncates, so the whole-number form is used only for exact integers: 2f
        // gives "2x", while 0.5f truncates to 0, fails the test and gives "0.5x".
        int whole = (int) value;
        return (value == whole ? String.valueOf(whole) : String.valueOf(value)) + "x";
    }

    // ═══ Lifecycle ════════════════════════

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for the whole activity, and the player view also asks for it below.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        String mode = getIntent().getStringExtra("mode");
        pid = getIntent().getLongExtra("pid", AppState.getActiveId(this));
        // A stored value past the tables (for example 9) is capped at the last entry, index 5, so
        // the array lookups below stay in range.
        resizeMode = prefs.getInt("resizeMode", 0);
        resizeMode = Math.min(resizeMode, RESIZE_MODES.length - 1);

        // The "mode" extra wins when present; the older boolean "live" extra is read only when
        // "mode" is missing.
        live = "live".equals(mode) || (mode == null && getIntent().getBooleanExtra("live", false));

        root = new FrameLayout(this);
        root.setBackgroundColor(0xFF000000);

        // ── Player view ──
        playerView = (PlayerView) getLayoutInflater().inflate(R.layout.view_player, root, false);
        playerView.setKeepScreenOn(true);
        playerView.setShowSubtitleButton(true);
        playerView.setShowNextButton(false);
        playerView.setShowPreviousButton(false);
        playerView.setResizeMode(RESIZE_MODES[resizeMode]);
        playerView.setControllerShowTimeoutMs(4000);
        // Seek buttons make no sense on a live stream, so they show only for VOD.
        playerView.setShowFastForwardButton(!live);
        playerView.setShowRewindButton(!live);
        SubtitleView subtitleView = playerView.getSubtitleView();
        if (subtitleView != null) {
            String subSize = prefs.getString("subSize", "normal");
            // setFractionalTextSize takes a fraction of the view height: "small" gives 0.045,
            // "large" 0.075, and any other stored value falls back to 0.0583.
            float textSize = subSize.equals("small") ? 0.045f : subSize.equals("large") ? 0.075f : 0.0583f;
            subtitleView.setFractionalTextSize(textSize);
            subtitleView.setStyle(new CaptionStyleCompat(Color.WHITE, // white text
                    Color.TRANSPARENT, // transparent background
                    Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_OUTLINE, // transparent window, outlined edges
                    Color.BLACK, // black edges
                    null));
        }
        root.addView(playerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // ── TV detection ──
        compact = !AppState.isTvDevice(this);

        // ── Control bar (top) ──
        controls = compact
                ? new VisibilityAwareLayout(this, this, UiUtils.dpToPx(this, 4), UiUtils.dpToPx(this, 6))
                : new ActivityAwareLayout(this, this);
        if (!compact) {
            ((LinearLayout) controls).setGravity(Gravity.CENTER_VERTICAL);
        }
        controls.setPadding(UiUtils.dpToPx(this, 18), UiUtils.dpToPx(this, 10), UiUtils.dpToPx(this, 18),
                UiUtils.dpToPx(this, 10));
        controls.setBackground(
                UiUtils.createGradient(0xCC000000, Color.TRANSPARENT, 0, GradientDrawable.Orientation.TOP_BOTTOM));
        // The compact/TV padding chosen here is the one in force; the live branch below may widen
        // only its right edge.
        if (compact) {
            controls.setPadding(UiUtils.dpToPx(this, 10), UiUtils.dpToPx(this, 4), UiUtils.dpToPx(this, 10),
                    UiUtils.dpToPx(this, 8));
        } else {
            controls.setPadding(UiUtils.dpToPx(this, 18), UiUtils.dpToPx(this, 4), UiUtils.dpToPx(this, 18),
                    UiUtils.dpToPx(this, 10));
        }

        // ── Title bar ──
        titleView = UiUtils.createTextView(this, "", compact ? 16 : 18, Color.WHITE, true);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // With Safe enabled, 110 dp of right padding keeps long titles from running under the Safe
        // button at the top-right corner.
        titleView.setPadding(UiUtils.dpToPx(this, compact ? 14 : 18), UiUtils.dpToPx(this, compact ? 9 : 10),
                UiUtils.dpToPx(this,
                        // leave room on the right for the "Safe" button
                        getApplicationContext().getSharedPreferences("amore2", MODE_PRIVATE).getBoolean("safeOn", true) ? 110
                                : 18),
                UiUtils.dpToPx(this, 2));
        titleView.setBackgroundColor(0xCC000000);

        // ── Aspect ratio ──
        aspectButton = createControlButton("Aspect: " + ASPECT_LABELS[resizeMode], 29,
                new PlayerClickListener(this, 13));
        controls.addView(aspectButton);

        // Start over and Speed are VOD-only, so speedButton stays null in live mode.
        if (!live) {
            controls.addView(createControlButton("Start over", 10, new PlayerClickListener(this, 14)));
            speedButton = createControlButton("Speed 1x", 18, new PlayerClickListener(this, 15));
            controls.addView(speedButton);
        }

        // ── Audio / subtitles track selector ──
        audioButton = createControlButton("Audio / Subtitles", 22, new PlayerClickListener(this, 16));
        controls.addView(audioButton);

        // ── Channels (live) ──
        if (live) {
            channelsButton = createControlButton("Channels", 6, new PlayerClickListener(this, 17));
            lastChannelButton = createControlButton("Last channel", 33, new PlayerClickListener(this, 0));
            guideButton = createControlButton("Guide", 34, new PlayerClickListener(this, 1));
            controls.addView(channelsButton);
            controls.addView(lastChannelButton);
            controls.addView(guideButton);
        }

        // ── Safe button (top right) ──
        if (getApplicationContext().getSharedPreferences("amore2", MODE_PRIVATE).getBoolean("safeOn", true)) {
            safeButton = UiUtils.createButton(this, "Safe", 12, 0xFF424242, 0xFF616161);
            safeButton.setTextSize(compact ? 13 : 14);
            safeButton.setPadding(UiUtils.dpToPx(this, 14), 0, UiUtils.dpToPx(this, 14), 0);
            safeButton.setOnClickListener(new PlayerClickListener(this, 2));
            safeButton.setId(View.generateViewId());
        }

        // Live controls sit in the same top band as Safe, so their right padding reserves the 110
        // dp it needs.
        if (live && safeButton != null) {
            // Keep the live controls clear of the Safe button.
            controls.setPadding(controls.getPaddingLeft(), controls.getPaddingTop(), UiUtils.dpToPx(this, 110),
                    controls.getPaddingBottom());
        }

        FrameLayout.LayoutParams ctrlLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        // 36 dp is the title bar's height, so the control row starts directly beneath it.
        ctrlLp.topMargin = UiUtils.dpToPx(this, 36); // below the title bar
        root.addView(controls, ctrlLp);
        // Added after controls, so the FrameLayout draws the title above the control row where the
        // two overlap.
        root.addView(titleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(this, 36), Gravity.TOP));

        if (safeButton != null) {
            FrameLayout.LayoutParams sp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, UiUtils.dpToPx(this, 36),
                    Gravity.TOP | Gravity.END);
            // On live TV, move Safe slightly lower.
            sp.topMargin = live ? UiUtils.dpToPx(this, 40) : 0;
            sp.rightMargin = UiUtils.dpToPx(this, live ? 12 : 10);
            root.addView(safeButton, sp);
        }

        // ── Hint ──
        hintView = UiUtils.createTextView(this, "", 20, Color.WHITE, true);
        hintView.setBackground(UiUtils.roundedBackground(UiUtils.dpToPx(this, 10), 0xCC000000));
        hintView.setPadding(UiUtils.dpToPx(this, 22), UiUtils.dpToPx(this, 12), UiUtils.dpToPx(this, 22),
                UiUtils.dpToPx(this, 12));
        hintView.setVisibility(View.GONE);
        // Centred hint used by showHint; it starts hidden and hideHintTask hides it again.
        root.addView(hintView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // ── Digit overlay ──
        digitsView = UiUtils.createTextView(this, "", 40, Color.WHITE, true);
        digitsView.setBackground(UiUtils.roundedBackground(UiUtils.dpToPx(this, 10), 0xCC000000));
        digitsView.setPadding(UiUtils.dpToPx(this, 20), UiUtils.dpToPx(this, 6), UiUtils.dpToPx(this, 20),
                UiUtils.dpToPx(this, 6));
        digitsView.setVisibility(View.GONE);
        FrameLayout.LayoutParams digLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        // Channel-number digits show at the top right, 60 dp down, clear of the LIVE badge at 14
        // dp.
        digLp.setMargins(0, UiUtils.dpToPx(this, 60), UiUtils.dpToPx(this, 30), 0);
        root.addView(digitsView, digLp);

        // The view tree must be in place before the player is attached and the mode-specific setup
        // adds more children to root.
        setContentView(root);

        // ── Player ──
        player = UiUtils.buildPlayer(this);
        playerView.setPlayer(player);

        // One PlaybackListener receives all player events for both modes.
        player.addListener(new PlaybackListener(this));

        // Live mode hides the built-in controller and the top control row, and uses its own info
        // bar and panel instead; VOD keeps the controller and reacts to its visibility.
        if (live) {
            playerView.setUseController(false);
            controls.setVisibility(View.GONE);
            setupLiveMode();
        } else {
            playerView.setControllerVisibilityListener(new PlayerActions(this, 0));
            setupPlaylistMode();
        }
    }

    // ══ Live TV mode ═════════════════════

    private void setupLiveMode() {
        // A direct URL skips the catalogue entirely: catalog stays null, so none of the live key
        // handling, overlays or guide (all gated on catalog) come into play.
        String liveUrl = getIntent().getStringExtra("url");
        if (liveUrl != null) {
            // Single stream without a channel catalogue
            currentUrl = liveUrl;
            titleView.setText(getIntent().getStringExtra("title"));
            player.setMediaItem(UiUtils.buildMediaItem(liveUrl, true));
            player.prepare();
            player.play();
            return;
        }

        // Catalogue type 0 is the live one; showDetails and isLockedCurrent use 1 for movies and 2
        // for series.
        catalog = StreamCatalog.getCached(this, pid, 0);
        category = getIntent().getStringExtra("cat");
        if (category == null)
            category = "all";
        long sid = getIntent().getLongExtra("sid", -1);

        // The wanted channel is searched in three steps: first the requested category, then "all",
        // then the raw index. For example, if sid 42 is in neither list but is in the index, a
        // copy of the "all" list gets item 42 at position 0 and channelIndex becomes 0.
        categories = catalog.buildCategories();
        channels = catalog.itemsFor(category);
        channelIndex = -1;
        for (int i = 0; i < channels.size(); i++)
            if (channels.get(i).id == sid) {
                channelIndex = i;
                break;
            }
        if (channelIndex < 0) {
            category = "all";
            channels = catalog.itemsFor("all");
            for (int i = 0; i < channels.size(); i++)
                if (channels.get(i).id == sid) {
                    channelIndex = i;
                    break;
                }
        }
        // binarySearch assumes catalog.index.keys is sorted ascending. The list is copied before
        // inserting, so the list object returned by itemsFor isn't changed in place.
        if (channelIndex < 0 && Arrays.binarySearch(catalog.index.keys, sid) >= 0) {
            channels = new ArrayList<>(channels);
            channels.add(0, catalog.index.findItem(sid));
            channelIndex = 0;
        }

        // Last-channel memory
        StreamItem lastWatched = UiUtils.getLastWatched(this, catalog);
        if (lastWatched != null && lastWatched.id != sid) {
            previousItem = lastWatched;
            previousCategory = UiUtils.getLastCategory(this, pid);
        } else if (catalog != null) {
            long prevSid = getApplicationContext().getSharedPreferences("amore2", MODE_PRIVATE)
                    .getLong(UiUtils.lastLivePrefix(catalog.playlistId) + ".prevSid", -1);
            StreamItem prev = catalog.index.findItem(prevSid);
            if (prev != null && !catalog.isLockedItem(prev) && !prev.header &&
                    prev.id != sid) {
                previousItem = prev;
                previousCategory = getApplicationContext().getSharedPreferences("amore2", MODE_PRIVATE)
                        .getString(UiUtils.lastLivePrefix(pid) + ".prevCat", null);
            }
        }

        // Full-screen touch layer behind the overlays.
        View touch = new View(this);
        touch.setFocusable(false);
        // Touch devices get tap and swipe handling, plus a layout listener on Android Q and later;
        // TV devices get just the click handler.
        if (compact) {
            touch.setOnClickListener(new PlayerClickListener(this, 5));
            touch.setOnTouchListener(new SwipeTouchListener(this, new float[2]));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                touch.addOnLayoutChangeListener(new LayoutAdjuster(1, this));
            }
        } else {
            touch.setOnClickListener(new PlayerClickListener(this, 8));
        }
        root.addView(touch, 1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // ── LIVE badge ──
        liveBadge = UiUtils.createTextView(this, "\u25cf LIVE", 12, Color.WHITE, true);
        liveBadge.setPadding(UiUtils.dpToPx(this, 8), UiUtils.dpToPx(this, 3), UiUtils.dpToPx(this, 8),
                UiUtils.dpToPx(this, 3));
        liveBadge.setBackground(UiUtils.roundedBackground(UiUtils.dpToPx(this, 4), 0xDDE53935));
        FrameLayout.LayoutParams liveLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        liveLp.setMargins(0, UiUtils.dpToPx(this, 14), UiUtils.dpToPx(this, 14), 0);
        root.addView(liveBadge, liveLp);

        // ── Channel overlay (categories + channels on the left) ──
        channelOverlay = new LinearLayout(this);
        channelOverlay.setBackground(
                UiUtils.createGradient(0xF0120720, 0xC8120720, 0, GradientDrawable.Orientation.LEFT_RIGHT));
        channelOverlay.setPadding(UiUtils.dpToPx(this, 4), UiUtils.dpToPx(this, 8), UiUtils.dpToPx(this, 4),
                UiUtils.dpToPx(this, 8));

        // Item animations are off, so the full-range notify in selectChannel redraws the highlight
        // at once without animating every row.
        leftList = new RecyclerView(this, null);
        leftList.setLayoutManager(new FocusLM.Linear(this));
        leftList.setItemAnimator(null);
        rightList = new RecyclerView(this, null);
        rightList.setLayoutManager(new FocusLM.Linear(this));
        rightList.setItemAnimator(null);

        LinearLayout leftCol = new LinearLayout(this);
        leftCol.setOrientation(LinearLayout.VERTICAL);

        TextView searchButton = createSearchButton(0);

        LinearLayout.LayoutParams sLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(this, 42));
        sLp.setMargins(UiUtils.dpToPx(this, 6), 0, UiUtils.dpToPx(this, 6), UiUtils.dpToPx(this, 6));
        leftCol.addView(searchButton, sLp);
        leftCol.addView(leftList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        // On phones the 196 dp and 262 dp columns, plus 8 dp of padding, add up to the 466 dp
        // margin in setInfoBarLayout.
        var colLp = new LinearLayout.LayoutParams(UiUtils.dpToPx(this, compact ? 196 : 230), LinearLayout.LayoutParams.MATCH_PARENT);
        channelOverlay.addView(leftCol, colLp);
        channelOverlay.addView(rightList,
                new LinearLayout.LayoutParams(UiUtils.dpToPx(this, compact ? 262 : 330), LinearLayout.LayoutParams.MATCH_PARENT));

        // The adapters get the same categories and channels list objects at first;
        // showChannelOverlay points them at the current lists each time it opens.
        leftAdapter = new CategoryAdapter(this, categories, category, new PlayerActions(this, 2),
                null, new PlayerActions(this, 3));
        leftList.setAdapter(leftAdapter);

        rightAdapter = new ChannelListAdapter(this, catalog, channels, new PlayerActions(this, 4),
                new PlayerActions(this, 5), new PlayerActions(this, 6));
        // Favourites are copied into a HashSet once, at setup.
        rightAdapter.favoriteIds = new HashSet<>(appSession.getFavorites(pid, 0));
        rightList.setAdapter(rightAdapter);

        // One touch listener instance is shared by both columns.
        var touchSetup = new RecyclerTouchListener(1, this);
        leftList.addOnItemTouchListener(touchSetup);
        rightList.addOnItemTouchListener(touchSetup);

        // Starts hidden; showChannelOverlay slides it in from the left.
        channelOverlay.setVisibility(View.GONE);
        FrameLayout.LayoutParams clLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.START);
        root.addView(channelOverlay, clLp);

        // ── Info bar ──
        infoBar = new LinearLayout(this);
        infoBar.setGravity(Gravity.CENTER_VERTICAL);
        infoBar.setPadding(UiUtils.dpToPx(this, 20), UiUtils.dpToPx(this, 12), UiUtils.dpToPx(this, 20),
                UiUtils.dpToPx(this, 12));
        infoBar.setBackground(
                UiUtils.createGradient(0x00000000, 0xEE0B0613, 0, GradientDrawable.Orientation.TOP_BOTTOM));

        channelNumberView = UiUtils.createTextView(this, "", 30, 0xFFFF6FA5, true);
        channelNumberView.setPadding(0, 0, UiUtils.dpToPx(this, 16), 0);
        infoBar.addView(channelNumberView);

        LinearLayout info = new LinearLayout(this);
        info.setOrientation(LinearLayout.VERTICAL);
        infoBar.addView(info, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        channelNameView = UiUtils.createTextView(this, "", 20, Color.WHITE, true);
        channelNameView.setSingleLine(true);
        info.addView(channelNameView);

        programNowView = UiUtils.createTextView(this, "", 15, 0xFFFFE082, false);
        programNowView.setSingleLine(true);
        info.addView(programNowView);

        // Progress bar
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // Progress is kept in tenths of a percent: updateNowNext scales elapsed time by 1000 over
        // the programme length.
        progressBar.setMax(1000);
        progressBar.setProgressTintList(ColorStateList.valueOf(0xFFE91E63));

        var pLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(this, 6));
        pLp.setMargins(0, UiUtils.dpToPx(this, 4), UiUtils.dpToPx(this, 20), UiUtils.dpToPx(this, 4));
        info.addView(progressBar, pLp);

        programNextView = UiUtils.createTextView(this, "", 14, 0xBBFFFFFF, false);
        programNextView.setSingleLine(true);
        info.addView(programNextView);

        // Clock
        clock = new TextClock(this);
        // The same pattern is set for both the 12-hour and 24-hour slots, so the app preference
        // decides the format rather than the system setting.
        boolean h24 = getApplicationContext().getSharedPreferences("amore2", MODE_PRIVATE).getBoolean("h24", true);
        String clockFmt = h24 ? "HH:mm" : "h:mm a";
        clock.setFormat12Hour(clockFmt);
        clock.setFormat24Hour(clockFmt);
        clock.setTextColor(Color.WHITE);
        clock.setTextSize(22);
        clock.setPadding(UiUtils.dpToPx(this, 14), 0, UiUtils.dpToPx(this, 14), 0);
        infoBar.addView(clock);

        // updateNowNext shows the Catch-up button only for channels with hasArchive.
        catchUpButton = UiUtils.createButton(this, "Catch-up", 28, 0xFF00838F, 0xFF26C6DA);
        recordButton = UiUtils.createButton(this, "Record", 5, 0xFFC62828, 0xFFFF5252);
        catchUpButton.setOnClickListener(new PlayerClickListener(this, 9));
        recordButton.setOnClickListener(new PlayerClickListener(this, 6));
        LinearLayout.LayoutParams cueLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, UiUtils.dpToPx(this, 46));
        cueLp.setMargins(UiUtils.dpToPx(this, 6), 0, 0, 0);
        infoBar.addView(catchUpButton, cueLp);
        // The params are copied so the two buttons don't share one LayoutParams object.
        infoBar.addView(recordButton, new LinearLayout.LayoutParams(cueLp));

        infoBar.setVisibility(View.GONE);
        root.addView(infoBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // D-pad focus stays on the root until a panel takes it.
        root.setFocusable(true);
        root.setFocusableInTouchMode(false);
        setControlsFocusable(false);
        playerView.setFocusable(false);
        playerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // No matching channel was found by any of the three searches, so the activity closes;
        // finish stores nothing because currentItem is still null.
        if (channelIndex >= 0) {
            selectChannel(channelIndex, false);
        } else {
            finish();
        }
    }

    // ══ Playlist mode ════════════════════

    private void setupPlaylistMode() {
        urls = getIntent().getStringArrayExtra("urls");
        titles = getIntent().getStringArrayExtra("titles");
        ids = getIntent().getLongArrayExtra("ids");
        kind = getIntent().getIntExtra("hkind", 0);
        parentId = getIntent().getLongExtra("parent", -1);
        index = getIntent().getIntExtra("index", 0);

        // Read the shared queue if needed.
        if (getIntent().getBooleanExtra("q", false) && UiUtils.pendingQueue != null) {
            urls = UiUtils.pendingQueue.urls;
            titles = UiUtils.pendingQueue.titles;
            ids = UiUtils.pendingQueue.ids;
        }

        // ⏮ / ⏭
        if (urls != null && urls.length > 1 && kind != 0) {
            String label = kind == 3 ? "episode" : "movie";
            prevButton = createControlButton("Previous ".concat(label), 13, new PlayerClickListener(this, 10));
            nextButton = createControlButton("Next ".concat(label), 13, new PlayerClickListener(this, 11));
            controls.addView(prevButton, 0);
            controls.addView(nextButton, 1);
        }

        // Without a URL array there is one item with kind 0, so no history is written. The
        // navigation buttons were already skipped above because urls was null at that check.
        if (urls == null) {
            urls = new String[] { getIntent().getStringExtra("url") };
            titles = new String[] { getIntent().getStringExtra("title") };
            ids = new long[] { 0 };
            kind = 0;
        }

        // ⓘ Detail button
        infoButton = createControlButton("Info", 14, new PlayerClickListener(this, 12));
        controls.addView(infoButton, 0);
        // A missing first URL closes the activity at once instead of preparing an empty media
        // item.
        if (urls[0] == null) {
            finish();
        } else {
            // Start position (Resume)
            long start = getIntent().getLongExtra("start", 0);
            loadItem(start, index);
        }

        // Safe sits outside the control row: link the last control and Safe so D-pad
        // focus can move between them.
        if (safeButton != null && controls.getChildCount() != 0) {
            View last = controls.getChildAt(controls.getChildCount() - 1);
            if (last.getId() == View.NO_ID)
                last.setId(View.generateViewId());
            last.setNextFocusRightId(safeButton.getId());
            safeButton.setNextFocusLeftId(last.getId());
            safeButton.setNextFocusRightId(safeButton.getId());
            safeButton.setNextFocusUpId(safeButton.getId());
        }
    }

    /**
     * Switches the queue to item idx and starts it playing. With three items, index 0 hides
     * Previous and shows Next, and index 2 shows Previous and hides Next.
     */
    public final void loadItem(long startMs, int idx) {
        index = idx;
        currentUrl = urls[idx];
        String title = titles[idx];
        currentTitle = title != null ? title : "";
        titleView.setText(currentTitle);
        playbackOffset = 0;

        // Hide the navigation buttons at the limits
        if (prevButton != null)
            prevButton.setVisibility(index > 0 ? View.VISIBLE : View.GONE);
        if (nextButton != null)
            nextButton.setVisibility(index < urls.length - 1 ? View.VISIBLE : View.GONE);

        MediaItem item = UiUtils.buildMediaItem(currentUrl, false);
        // No start position given: leave the position unset
        long startPos = startMs <= 0 ? C.TIME_UNSET : startMs;
        player.setMediaItem(item, startPos);
        player.prepare();
        player.setPlayWhenReady(true);
    }

    /**
     * Moves step places through the queue; targets outside the queue do nothing. The current
     * item's progress is saved first, and the target's saved [position, duration] pair decides
     * where it starts.
     */
    public final void stepItem(int step) {
        int target = index + step;
        if (urls == null || target < 0 || target >= urls.length)
            return;
        saveProgress(false);
        long[] progress = kind == 0 ? null : appSession.getHistoryPosition(kind, pid, ids[target]);
        long start;
        // Resume only when the saved position is past 10 s and not within the last 30 s
        if (progress == null || (start = progress[0]) <= 10000 || progress[1] <= 0 || start >= progress[1] - 30000)
            start = 0;
        showHint((step > 0 ? "Next: " : "Previous: ") + titles[target]);
        loadItem(start, target);
        // Locked titles play but leave no history entry.
        if (isLockedCurrent())
            return;
        long duration = progress != null ? progress[1] : 0;
        // Movies record the target in their own entry (type 1); episodes update the series entry
        // (type 2) and store the target episode id as a string.
        if (kind == 1) {
            appSession.saveHistory(pid, 1, ids[target], start, duration, currentTitle, null);
        } else if (kind == 3 && parentId > 0) {
            appSession.saveHistory(pid, 2, parentId, start, duration, currentTitle, String.valueOf(ids[target]));
        }
    }

    // ══ Channel switching ═══════════════

    public final void selectChannel(int index, boolean skipBlocked) {
        if (channels.isEmpty())
            return;
        int size = channels.size();
        // Direction comes from the unwrapped request: with channelIndex 5, a request for 4 gives
        // -1. With channelIndex -1 (nothing chosen yet), any request of 0 or more gives +1.
        int step = index < channelIndex ? -1 : 1; // direction of travel

        // Wrap around and, when skipBlocked is set, step past separator rows or blocked channels
        // in the direction of travel.
        index = ((index % size) + size) % size;
        // The loop runs at most size steps. If every row is skipped, index comes back to where it
        // started, and the check below then rejects it.
        for (int i = 0; i < size; i++) {
            StreamItem cand = channels.get(index);
            if (!cand.header && (!skipBlocked || AppState.canWatchProgramme(catalog, cand)))
                break;
            index = ((index + step) % size + size) % size;
        }

        StreamItem target = channels.get(index);
        // Separator rows are always refused. Blocked channels are refused only when skipBlocked
        // is set; otherwise they go on to the PIN dialog below.
        if (target.header || (skipBlocked && !AppState.canWatchProgramme(catalog, target))) {
            return;
        }
        // Only reached with skipBlocked false. The target travels with the PIN task, and nothing
        // changes until the PIN dialog completes.
        if (!AppState.canWatchProgramme(catalog, target)) {
            showPinDialog("Enter PIN", new PlayerItemTask(this, target, 0), new PlayerAction(this, 9));
            return;
        }
        // Only a real change away from an unlocked channel becomes the last channel, so a
        // PIN-locked channel is never offered for last-channel zapping.
        if (currentItem != null && currentItem.id != target.id && !catalog.isLockedItem(currentItem)) {
            previousItem = currentItem;
            previousCategory = currentCategory;
        }
        channelIndex = index;
        currentItem = target;
        currentCategory = category;
        // Zapping back to the stored last channel clears it, so it can't point at the channel now
        // playing.
        if (previousItem != null && previousItem.id == target.id) {
            previousItem = null;
        }
        if (!catalog.isLockedItem(target)) {
            // The channel needs no PIN: forget the unlocked one.
            AppState.lockedKey = null;
            ensureChannelVisible();
        }

        // Everything below applies the switch: new URL and title, cleared seek and recovery flags,
        // a restarted 12 s info timer, a prepared media item and refreshed overlay highlighting.
        currentUrl = catalog.resolveStreamUrl(currentItem);
        currentTitle = currentItem.name;
        titleView.setText(currentTitle);
        playbackOffset = 0;
        resumePending = false;
        pendingSeek = false;
        resumeOnStart = false;
        retryCount = 0;
        hasPlayed = false;
        fallbackTried = false;

        mainHandler.removeCallbacks(hideInfoTask);
        mainHandler.postDelayed(hideInfoTask, 12000);

        player.setMediaItem(UiUtils.buildMediaItem(currentUrl, true));
        player.prepare();
        player.setPlayWhenReady(true);
        // The aspect mode is applied again so the fixed ratio or zoom carries over to the new
        // stream.
        applyAspectRatio();

        // Locked channels are kept out of both the history and the last-watched record.
        if (!catalog.isLockedItem(currentItem)) {
            appSession.saveHistory(pid, 0, currentItem.id, 0, 0, currentItem.name, null);
            UiUtils.saveLastWatched(this, catalog, currentItem, category);
        }
        // Every row is rebound so both the old and the new highlighted rows pick up selectedId.
        if (rightAdapter != null) {
            rightAdapter.selectedId = currentItem.id;
            rightAdapter.notifyItemRangeChanged(0, rightAdapter.items.size());
        }
        updateNowNext();
        showControls(5000);
        // Clear the previous channel's programmes before loading the new ones.
        epgList = new ArrayList<>();
        programNowView.setText("");
        programNextView.setText("");
        progressBar.setProgress(0);
        long streamId = currentItem.id;
        runWithTimeout(new PlaybackResultTask(this, streamId, 1), null);
    }

    /**
     * Rebuilds the channel list around the current channel when the current category is
     * blocked or still lists a channel that may not be watched.
     */
    public final void ensureChannelVisible() {
        if (catalog == null || currentItem == null
                || (catalog.isLockedItem(currentItem) && !AppState.canWatchProgramme(catalog, currentItem)))
            return;
        if (previousItem != null && !AppState.canWatchProgramme(catalog, previousItem))
            previousItem = null;
        // A rebuild is needed when the category itself may not be played, or when it still lists a
        // non-separator channel the viewer can't watch.
        boolean rebuild = !AppState.canPlayChannel(catalog, category);
        if (!rebuild) {
            for (StreamItem item : channels) {
                if (!item.header && !AppState.canWatchProgramme(catalog, item)) {
                    rebuild = true;
                    break;
                }
            }
        }
        if (!rebuild)
            return;
        // For example, if category "c:12" is now blocked and the resolved category isn't playable
        // either, cat becomes "all". If the channel sits at position 37 there, category becomes
        // "all" and channelIndex 37. If it isn't in any list, it is inserted at 0 of a copy.
        String cat = UiUtils.resolveCategory(catalog, currentItem, category);
        // Stays "all" unless the current channel was found in cat, so category always names the
        // list actually in channels.
        String resolved = "all";
        if (!AppState.canPlayChannel(catalog, cat))
            cat = "all";
        ArrayList<StreamItem> list = catalog.itemsFor(cat);
        int idx = list.indexOf(currentItem);
        if (idx < 0) {
            list = catalog.itemsFor("all");
            idx = list.indexOf(currentItem);
        } else {
            resolved = cat;
        }
        if (idx < 0) {
            list = new ArrayList<>(list);
            idx = 0;
            list.add(0, currentItem);
        }
        category = resolved;
        currentCategory = resolved;
        channels = list;
        channelIndex = idx;
        // The open overlay shows lists that were just replaced, so it is closed.
        if (channelOverlayVisible)
            hideChannelOverlay();
        overlayCategory = resolved;
    }

    // ══ EPG ═════════════════

    public final void updateNowNext() {
        if (currentItem == null || channelNumberView == null)
            return;
        if (catchUpButton != null)
            catchUpButton.setVisibility(currentItem.hasArchive ? View.VISIBLE : View.GONE);
        // Channels without a number show their list position plus one: position 4 shows as "5".
        channelNumberView.setText(String.valueOf(
                currentItem.number <= 0 ? channelIndex + 1 : currentItem.number));
        channelNameView.setText(currentItem.name);

        // The next programme is the first one in list order that starts at or after the current
        // end minus 1 s, skipping the current one. With a 21:00:00 end, a 20:59:59.5 start still
        // counts. With no current programme the anchor is the present time.
        EpgProgram current = EpgCache.findCurrentProgram(epgList);
        long anchor = current != null ? current.endMillis : System.currentTimeMillis();
        EpgProgram next = null;
        for (EpgProgram p : epgList) {
            if (p.startMillis >= anchor - 1000 && p != current) {
                next = p;
                break;
            }
        }

        if (current != null) {
            programNowView.setText("Now  " + UiUtils.formatTime(this, current.startMillis) + " ~ " +
                    UiUtils.formatTime(this, current.endMillis) + "   " + current.title);
            // Example: a 60-minute programme 15 minutes in gives 15*1000/60 = 250 of 1000. The
            // total > 0 test avoids dividing by zero for empty entries.
            long total = current.endMillis - current.startMillis;
            progressBar.setProgress(total > 0 ?
                    (int) ((System.currentTimeMillis() - current.startMillis) * 1000 / total) : 0);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            // An empty list says no information; a list with no current programme leaves the line
            // blank.
            programNowView.setText(epgList.isEmpty() ? "No programme information" : "");
            progressBar.setVisibility(View.INVISIBLE);
        }
        programNextView.setText(next != null ? "Next  " + UiUtils.formatTime(this, next.startMillis) +
                "   " + next.title : "");
    }

    // ══ Progress save ════════════════════

    public final void saveProgress(boolean completed) {
        if (player == null || kind == 0 || ids == null || isLockedCurrent()) {
            return;
        }
        long pos = completed ?
                0 : player.getCurrentPosition();
        // getDuration returns C.TIME_UNSET, a negative value, while the length is unknown, so it
        // is clamped to 0.
        long dur = Math.max(0, player.getDuration());
        // Stopping inside the last 30 s counts as finished: with a 5400000 ms duration, position
        // 5385000 is stored as 0.
        if (!completed && dur > 0 && pos > dur - 30000)
            pos = 0;
        long id = ids[index];
        switch (kind) {
        case 1:
            appSession.saveHistory(pid, 1, id, pos, dur, currentTitle, null);
            break;
        // Episodes write their own entry (type 3) with the full duration when completed, then the
        // series entry (type 2). A completed episode at index 2 of 5 points the series at ids[3];
        // otherwise the series points at this episode.
        case 3:
            appSession.saveHistory(pid, 3, id,
                    completed ? dur : pos, dur, currentTitle, null);
            if (parentId > 0) {
                appSession.saveHistory(pid, 2, parentId, pos, dur, currentTitle, String.valueOf(
                        completed && index + 1 < ids.length ? ids[index + 1] : id));
            }
            break;
        }
    }

    // ══ UI helpers ═══════════════════════

    public final TextView createControlButton(String label, int icon, View.OnClickListener listener) {
        TextView btn = UiUtils.createButton(this, label, icon, 0xFF424242, 0xFF616161);
        if (compact) {
            btn.setTextSize(11);
            btn.setPadding(UiUtils.dpToPx(this, 10), 0, UiUtils.dpToPx(this, 10), 0);
            // Index 0 is the start/left drawable. setCompoundDrawables uses the drawable's own
            // bounds, so these are set first and then the drawable is put back.
            Drawable d = btn.getCompoundDrawables()[0];
            if (d != null) {
                d.setBounds(0, 0, UiUtils.dpToPx(this, 15), UiUtils.dpToPx(this, 15));
                btn.setCompoundDrawables(d, null, null, null);
                btn.setCompoundDrawablePadding(UiUtils.dpToPx(this, 6));
            }
            btn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UiUtils.dpToPx(this, 32)));
        } else {
            btn.setTextSize(13);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, UiUtils.dpToPx(this, 40));
            lp.setMargins(UiUtils.dpToPx(this, 6), 0, 0, 0);
            btn.setLayoutParams(lp);
        }
        btn.setOnClickListener(listener);
        return btn;
    }

    /**
     * Each call replaces the text and restarts the 1.8 s hide timer.
     */
    public final void showHint(String text) {
        hintView.setText(text);
        hintView.setVisibility(View.VISIBLE);
        mainHandler.removeCallbacks(hideHintTask);
        mainHandler.postDelayed(hideHintTask, 1800);
    }

    /**
     * Title follows the given visibility. Safe stays visible even with hidden chrome while a
     * details sheet is open, or in live mode while the channel overlay or the guide is open. For
     * example, in VOD with no sheet and GONE passed, Safe hides.
     */
    public final void setChromeVisibility(int visibility) {
        if (titleView != null)
            titleView.setVisibility(visibility);
        if (safeButton != null)
            safeButton.setVisibility(visibility != View.VISIBLE && detailsOverlay == null
                    && (!live || !channelOverlayVisible && guideOverlay == null) ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the info bar and, except on phones with the overlay open, the control row. A hideDelay
     * of 0 or less leaves them up until another call hides them. Without an info bar (VOD or
     * single-URL live) it does nothing.
     */
    public final void showControls(long hideDelay) {
        if (infoBar == null)
            return;
        infoBar.setVisibility(View.VISIBLE);
        controls.setVisibility(compact && channelOverlayVisible ? View.GONE : View.VISIBLE);
        mainHandler.removeCallbacks(hideControlsTask);
        if (hideDelay > 0)
            mainHandler.postDelayed(hideControlsTask, hideDelay);
    }

    /** Phones: narrows the info bar beside the open channel overlay. */
    public final void setInfoBarLayout(boolean narrow) {
        if (infoBar == null)
            return;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) infoBar.getLayoutParams();
        // 466 dp (196 + 262 dp of columns and 8 dp of padding) clears the channel overlay on
        // phones; the buttons drop their labels to fit the narrow bar.
        lp.leftMargin = narrow ? UiUtils.dpToPx(this, 466) : 0;
        infoBar.setLayoutParams(lp);
        if (clock != null)
            clock.setVisibility(narrow ? View.GONE : View.VISIBLE);
        TextView[] buttons = { catchUpButton, recordButton };
        for (TextView b : buttons) {
            if (b == null)
                continue;
            b.setText(narrow ? "" : b == catchUpButton ? "Catch-up" : "Record");
            b.setCompoundDrawablePadding(narrow ? 0 : UiUtils.dpToPx(this, 8));
            b.setPadding(UiUtils.dpToPx(this, narrow ? 11 : 14), b.getPaddingTop(),
                    UiUtils.dpToPx(this, narrow ? 11 : 14), b.getPaddingBottom());
        }
    }

    // ══ Channel lists ════════════════════

    public final ArrayList<StreamItem> visibleChannels() {
        ArrayList<StreamItem> out = new ArrayList<>();
        boolean kids = getApplicationContext().getSharedPreferences("amore2", MODE_PRIVATE).getBoolean("kids", false);
        for (StreamItem c : channels) {
            if (c.header)
                continue;
            if (kids && catalog.isLockedItem(c))
                continue;
            if (!AppState.canWatchProgramme(catalog, c))
                continue;
            out.add(c);
        }
        return out;
    }

    // ══ Zapping & channel management ═════

    public final void showChannelOverlay() {
        if (channelOverlay == null)
            return;
        if (panelMode)
            setPanelMode(false);
        channelOverlayVisible = true;
        overlayCategory = category;
        categories = catalog.buildCategories();
        leftAdapter.items = categories;
        leftAdapter.selectedId = category;
        leftAdapter.notifyDataSetChanged();
        rightAdapter.items = channels;
        rightAdapter.notifyDataSetChanged();
        channelOverlay.setVisibility(View.VISIBLE);
        channelOverlay.setTranslationX(-UiUtils.dpToPx(this, 600));
        channelOverlay.animate().translationX(0).setDuration(200).start();
        if (compact)
            setInfoBarLayout(true);
        showControls(0);
        // indexOfId returns a negative value for an unknown category, so the scroll falls back to
        // the first row.
        int catPos = Math.max(0, leftAdapter.indexOfId(category));
        int chPos = Math.max(0, channelIndex);
        ((LinearLayoutManager) leftList.getLayoutManager()).scrollToPositionWithOffset(catPos,
                UiUtils.dpToPx(this, 100));
        ((LinearLayoutManager) rightList.getLayoutManager()).scrollToPositionWithOffset(chPos,
                UiUtils.dpToPx(this, 100));
        // Posted so it runs after the list has laid out the rows scrolled to above.
        rightList.post(new UiUpdateTask(chPos, 3, this));
        scheduleHideChannels();
    }

    /**
     * Calling this while the overlay is closed returns at once.
     */
    public final void hideChannelOverlay() {
        if (!channelOverlayVisible)
            return;
        channelOverlayVisible = false;
        // Phones: give the info bar its full width back.
        if (compact) {
            setInfoBarLayout(false);
            if (safeButton != null && controls.getVisibility() != View.VISIBLE)
                safeButton.setVisibility(View.GONE);
        }
        mainHandler.removeCallbacks(hideChannelsTask);
        // Slides out over 180 ms; the end action runs once the slide finishes.
        channelOverlay.animate().translationX(-UiUtils.dpToPx(this, 600)).setDuration(180)
                .withEndAction(new PlayerAction(this, 0)).start();
        mainHandler.removeCallbacks(hideControlsTask);
        mainHandler.postDelayed(hideControlsTask, 1500);
        // Focus goes back to the root, so the next D-pad press reaches the closed-overlay key
        // handling instead of a hidden row.
        View cur = getCurrentFocus();
        if (cur != null)
            cur.clearFocus();
        root.requestFocus();
    }

    /** Whether the view is inside the info bar, the control bar or is the Safe button. */
    public final boolean isControlView(View v) {
        // Unlike isDescendant, this also tests v itself, so the info bar, the control row and Safe
        // count as control views too.
        for (; v != null; v = (v.getParent() instanceof View) ? (View) v.getParent() : null) {
            if (v == infoBar || v == controls)
                return true;
            if (safeButton != null && v == safeButton)
                return true;
        }
        return false;
    }

    /**
     * Called on every key while the overlay is open, so it closes 8 s after the last key.
     */
    public final void scheduleHideChannels() {
        mainHandler.removeCallbacks(hideChannelsTask);
        if (channelOverlayVisible)
            mainHandler.postDelayed(hideChannelsTask, 8000);
    }

    /**
     * Switches to the stored last channel, first rejecting a missing, identical, locked or
     * unwatchable target with a hint.
     */
    public final void switchToLastChannel() {
        if (previousItem == null || catalog == null ||
                (currentItem != null && previousItem.id == currentItem.id)) {
            previousItem = null;
            showHint("No previous channel yet");
            return;
        }
        // Never switch to a channel the viewer may not watch.
        if (catalog.isLockedItem(previousItem) ||
                !AppState.canWatchProgramme(catalog, previousItem)) {
            previousItem = null;
            showHint("No previous channel yet");
            return;
        }
        StreamItem target = previousItem;
        // The category is resolved from the stored one; if that isn't playable the channel's own
        // "c:" category is tried, then "all", and finally the channel is inserted at 0 of a copy.
        String cat = UiUtils.resolveCategory(catalog, target, previousCategory);
        if (!AppState.canPlayChannel(catalog, cat))
            cat = "c:" + target.categoryId;
        ArrayList<StreamItem> baseChannels = catalog.itemsFor(cat);
        int idx = baseChannels.indexOf(target);
        if (idx < 0) {
            cat = "all";
            baseChannels = catalog.itemsFor(cat);
            idx = baseChannels.indexOf(target);
        }
        if (idx < 0) {
            baseChannels = new ArrayList<>(baseChannels);
            baseChannels.add(0, target);
            idx = 0;
        }
        category = cat;
        channels = baseChannels;
        // With channelIndex at -1, selectChannel steps forward if it has to skip. Because
        // selectChannel stores the channel being left as previousItem, pressing last channel again
        // toggles back.
        channelIndex = -1;
        selectChannel(idx, true);
        showHint("Last channel: " + target.name);
    }

    // ══ D-pad focus ring ═════════════

    public final ArrayList<View> visibleControls() {
        ArrayList<View> out = new ArrayList<>();
        View[] all = { aspectButton, audioButton, channelsButton, lastChannelButton, guideButton, safeButton,
                recordButton, catchUpButton };
        for (View v : all)
            if (v != null && v.getVisibility() == View.VISIBLE)
                out.add(v);
        return out;
    }

    /**
     * Moves panel focus by delta without wrapping: with five controls at position 4, delta +1
     * stays on 4. A delta of 0 always lands on the first control, whatever was focused.
     */
    public final void moveFocus(int delta) {
        ArrayList<View> list = visibleControls();
        if (list.isEmpty())
            return;
        View cur = focusedView;
        int i = cur != null ? list.indexOf(cur) : -1;
        if (i < 0)
            i = Math.min(focusIndex, list.size() - 1);
        int next = 0;
        if (delta != 0)
            next = Math.max(0, Math.min(list.size() - 1, i + delta));
        focusIndex = next;
        View target = list.get(next);
        focusedView = target;
        target.setFocusable(true);
        target.requestFocus();
    }

    /**
     * Only direct children of the control row and the info bar that are clickable or have click
     * listeners are changed. Touch mode never takes focus.
     */
    public final void setControlsFocusable(boolean focusable) {
        ViewGroup[] groups = { controls, infoBar };
        for (ViewGroup g : groups) {
            if (g == null)
                continue;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                if (c.isClickable() || (c instanceof TextView && c.hasOnClickListeners())) {
                    c.setFocusable(focusable);
                    c.setFocusableInTouchMode(false);
                }
            }
        }
        if (safeButton != null) {
            safeButton.setFocusable(focusable);
            safeButton.setFocusableInTouchMode(false);
        }
    }

    /**
     * Entering resets focus to the first control, keeps the chrome up and starts the 4 s
     * auto-hide. Leaving hands focus back to the root and hides the controls after 300 ms.
     */
    public final void setPanelMode(boolean enabled) {
        panelMode = enabled;
        mainHandler.removeCallbacks(autoHideTask);
        setControlsFocusable(enabled);
        if (enabled) {
            showControls(0);
            updateNowNext();
            focusIndex = 0;
            focusedView = null;
            centerPressed = false;
            panelEnteredTime = SystemClock.uptimeMillis();
            moveFocus(0);
            mainHandler.removeCallbacks(autoHideTask);
            mainHandler.postDelayed(autoHideTask, 4000);
        } else {
            View cur = getCurrentFocus();
            if (cur != null)
                cur.clearFocus();
            root.requestFocus();
            mainHandler.removeCallbacks(hideControlsTask);
            mainHandler.postDelayed(hideControlsTask, 300);
        }
    }

    // ══ Guide & Details ═══

    public final void showGuide() {
        if (!live || catalog == null || guideOverlay != null)
            return;
        if (channelOverlayVisible)
            hideChannelOverlay();
        if (panelMode)
            setPanelMode(false);
        final boolean large = !compact;

        guideOverlay = new FrameLayout(this);
        guideOverlay.setBackgroundColor(0xCC0A0414);
        // Being clickable lets the overlay consume taps, so they don't reach the touch layer
        // underneath.
        guideOverlay.setClickable(true);

        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);

        LinearLayout top = new LinearLayout(this);
        top.setGravity(Gravity.CENTER_VERTICAL);
        // The wider right padding when Safe exists keeps the title row clear of the Safe button.
        top.setPadding(UiUtils.dpToPx(this, 14), UiUtils.dpToPx(this, 8),
                UiUtils.dpToPx(this, safeButton != null ? 120 : 90), UiUtils.dpToPx(this, 6));
        TextView close = UiUtils.createButton(this, "Close", 35, 0xFF455A64, 0xFF78909C);
        close.setOnClickListener(new PlayerClickListener(this, 3));
        top.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, UiUtils.dpToPx(this, large ? 40 : 34)));

        String catName = "All";
        // The loop doesn't stop at a match, so a later category with the same key wins; an unknown
        // key leaves "All".
        for (Category c : categories)
            if (c.key.equals(category))
                catName = c.name;
        TextView title = UiUtils.createTextView(this, "TV Guide  \u00b7  " + catName, large ? 20 : 16, Color.WHITE,
                true);
        title.setPadding(UiUtils.dpToPx(this, 14), 0, 0, 0);
        title.setSingleLine(true);
        top.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        panel.addView(top);

        guideView = new ProgramGuideView(this, pid, large);
        guideView.backgroundColor = Color.TRANSPARENT;
        Playlist playlist = appSession.getPlaylist(pid);
        // The view still opens for other playlists, but shows a status line instead.
        if (playlist == null || !playlist.isXtream())
            guideView.statusText = "Guide needs an Xtream playlist";

        guideView.listener = new PlayerActions(this, 1);
        panel.addView(guideView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        guideOverlay.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Added last, so it covers every earlier child; the badge and Safe are then raised above
        // it.
        root.addView(guideOverlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Keep the LIVE badge and the Safe button above the guide.
        if (liveBadge != null)
            liveBadge.bringToFront();
        if (safeButton != null) {
            safeButton.bringToFront();
            safeButton.setVisibility(View.VISIBLE);
        }

        // Current channel id, or -1 when none is playing.
        guideView.setChannels(visibleChannels(), currentItem != null ? currentItem.id : -1);
        guideView.requestFocus();
    }

    /**
     * Nulls both fields: key dispatch and onResume treat guideOverlay == null as "guide closed".
     */
    public final void hideGuide() {
        if (guideOverlay == null)
            return;
        root.removeView(guideOverlay);
        guideOverlay = null;
        guideView = null;
        // Match the title and Safe button to the control bar.
        setChromeVisibility(controls.getVisibility());
        root.requestFocus();
    }

    /** VOD detail sheet: poster, title, metadata, plot and track summary. */
    public final void showDetails() {
        if (live || detailsOverlay != null || isFinishing())
            return;
        final boolean large = !compact;
        // Hide the player controller before showing the sheet.
        if (playerView != null) {
            playerView.hideController();
        }
        detailsOverlay = new FrameLayout(this);
        detailsOverlay.setBackgroundColor(0x99000000);
        detailsOverlay.setClickable(true);
        // Tapping the backdrop closes the sheet.
        detailsOverlay.setOnClickListener(new PlayerClickListener(this, 4));

        // Poster on the left, details and the close button on the right.
        LinearLayout sheet = new LinearLayout(this);
        sheet.setClickable(true); // keeps taps on the sheet from reaching the backdrop
        GradientDrawable sheetBg = UiUtils.createGradient(0xF2241038, 0xF2160A26, UiUtils.dpToPx(this, 16),
                GradientDrawable.Orientation.LEFT_RIGHT);
        sheetBg.setStroke(UiUtils.dpToPx(this, 1), 0x44FFFFFF);
        sheet.setBackground(sheetBg);
        sheet.setClipToOutline(true);
        sheet.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        ImageView poster = new ImageView(this);
        poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
        poster.setBackgroundColor(0xFF3A1C5C);
        sheet.addView(poster, new LinearLayout.LayoutParams(UiUtils.dpToPx(this, large ? 230 : 150), LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout right = new LinearLayout(this);
        right.setOrientation(LinearLayout.VERTICAL);
        right.setPadding(UiUtils.dpToPx(this, large ? 24 : 18), UiUtils.dpToPx(this, large ? 18 : 12),
                UiUtils.dpToPx(this, large ? 20 : 14), UiUtils.dpToPx(this, large ? 16 : 10));
        ScrollView textScroll = new ScrollView(this);
        textScroll.setFillViewport(false);
        detailsScroll = textScroll;
        LinearLayout info = new LinearLayout(this);
        info.setOrientation(LinearLayout.VERTICAL);
        textScroll.addView(info);

        // Prefers the queue title for the current index, then currentTitle, then an empty string.
        String sheetTitle = (titles != null && index < titles.length && titles[index] != null) ?
                titles[index] : (currentTitle != null ? currentTitle : "");
        TextView titleTv = UiUtils.createTextView(this, sheetTitle, large ? 24 : 18, Color.WHITE, true);
        info.addView(titleTv);

        TextView metaTv = UiUtils.createTextView(this, "", large ? 16 : 13.5f, 0xFFFFCC80, true);
        metaTv.setPadding(0, UiUtils.dpToPx(this, 4), 0, UiUtils.dpToPx(this, 6));
        info.addView(metaTv);

        TextView plot = UiUtils.createTextView(this, "Loading details\u2026", large ? 16 : 13.5f, 0xEEFFFFFF,
                false);
        plot.setLineSpacing(0, 1.15f);
        info.addView(plot);

        // Shown only when loading the details fails.
        TextView detailError = UiUtils.createTextView(this, "", large ? 14 : 12, 0x99FFFFFF, false);
        detailError.setPadding(0, UiUtils.dpToPx(this, 6), 0, 0);
        detailError.setVisibility(View.GONE);
        info.addView(detailError);

        // Bottom row: track summary on the left, close button on the right, below the scrolling text.
        right.addView(textScroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        View tracksSep = new View(this);
        tracksSep.setBackgroundColor(0x33FFFFFF);
        LinearLayout.LayoutParams tsLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(this, 1));
        tsLp.setMargins(0, UiUtils.dpToPx(this, 8), 0, UiUtils.dpToPx(this, 8));
        right.addView(tracksSep, tsLp);
        LinearLayout bottom = new LinearLayout(this);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        String tracksSummary = "";
        if (player != null) {
            StringBuilder summary = new StringBuilder();
            Format videoFormat = player.getVideoFormat();
            // The resolution label uses the shorter side: 1920×1080 gives 1080, "Full HD";
            // 1280×720 gives "HD"; 3840×2160 gives "4K UHD"; 720×576 gives "SD". The codec is
            // matched by substring in the codecs string, and no match leaves it out.
            if (videoFormat != null && videoFormat.width > 0) {
                summary.append(videoFormat.width).append("\u00d7").append(videoFormat.height);
                int min = Math.min(videoFormat.width, videoFormat.height);
                String res = min >= 2000 ? "4K UHD" : min >= 1000 ? "Full HD" : min >= 700 ? "HD" : "SD";
                summary.append(" (").append(res).append(")");
                String codec = videoFormat.codecs != null ? videoFormat.codecs : "";
                String vCodec = codec.contains("avc") ? "H.264" : codec.contains("hevc") ? "HEVC" : codec.contains(
                        "av01") ? "AV1" : codec.contains("vp9") ? "VP9" : "";
                if (!vCodec.isEmpty())
                    summary.append(" \u00b7 ").append(vCodec);
            }
            // Insertion-ordered sets drop repeated labels and keep first-seen order: two English
            // audio tracks show "English" once.
            LinkedHashSet<String> audioLangs = new LinkedHashSet<>();
            LinkedHashSet<String> subLangs = new LinkedHashSet<>();
            for (Tracks.Group g : player.getCurrentTracks().getGroups()) {
                for (int i = 0; i < g.length; i++) {
                    TrackGroup trackGroup = g.getMediaTrackGroup();
                    Format f = trackGroup.getFormat(i);
                    String label = f.label;
                    // Without a label, a language other than "und" gives its display name. Audio
                    // without a name counts as "Default"; subtitles without a name are left out.
                    if (label == null) {
                        if (f.language != null && !f.language.equals("und")) {
                            label = new Locale(f.language).getDisplayLanguage();
                        } else {
                            label = null;
                        }
                    }
                    // Track type 1 = audio, 3 = text
                    if (trackGroup.type == C.TRACK_TYPE_AUDIO) {
                        audioLangs.add(label != null ? label : "Default");
                    } else if (trackGroup.type == C.TRACK_TYPE_TEXT && label != null) {
                        subLangs.add(label);
                    }
                }
            }
            // A newline separates the video line from the tracks line only when there is a video
            // line.
            if (summary.length() > 0)
                summary.append("\n");
            summary.append("Audio: ")
                    .append(audioLangs.isEmpty() ? "Default" : TextUtils.join(", ", audioLangs))
                    .append(" \u00b7 Subtitles: ")
                    .append(subLangs.isEmpty() ? "Off" : TextUtils.join(", ", subLangs));
            tracksSummary = summary.toString();
        }
        TextView trackInfo = UiUtils.createTextView(this, tracksSummary,
                large ? 14 : 12, 0xDDFFFFFF, false);
        bottom.addView(trackInfo, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        TextView close = UiUtils.createButton(this, "Close", 35, 0xFF424242, 0xFF616161);
        close.setTextSize(large ? 15 : 13.5f);
        close.setOnClickListener(new PlayerClickListener(this, 7));
        LinearLayout.LayoutParams cLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, UiUtils.dpToPx(this, large ? 48 : 40));
        cLp.setMargins(UiUtils.dpToPx(this, 10), 0, 0, 0);
        bottom.addView(close, cLp);
        right.addView(bottom);
        sheet.addView(right, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Sheet size is a share of the screen, capped in dp: on a TV 1920 px wide, 72% is 1382 px,
        // used unless 980 dp is smaller.
        int w = Math.min((int) (metrics.widthPixels * (large ? 0.72f : 0.80f)), UiUtils.dpToPx(this, large ? 980 : 720));
        int h = Math.min((int) (metrics.heightPixels * (large ? 0.62f : 0.70f)), UiUtils.dpToPx(this, large ? 520 : 340));
        detailsOverlay.addView(sheet, new FrameLayout.LayoutParams(w, h, Gravity.CENTER));
        root.addView(detailsOverlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Keep Safe visible above the sheet.
        if (safeButton != null) {
            safeButton.bringToFront();
            safeButton.setVisibility(View.VISIBLE);
        }
        // Focus starts on Close, so the D-pad begins inside the sheet.
        close.requestFocus();

        // Poster by item type: movie, or the series of an episode.
        StreamItem item = null;
        long sid;
        // Movies are looked up by their own id in catalogue 1; episodes by their series id in
        // catalogue 2. Other kinds get no poster or metadata.
        if (kind == 1 && ids != null) {
            sid = ids[index];
            item = StreamCatalog.getCached(this, pid, 1).index.findItem(sid);
        } else if (kind == 3 && parentId > 0) {
            sid = parentId;
            item = StreamCatalog.getCached(this, pid, 2).index.findItem(sid);
        }
        if (item != null && item.logoUrl != null && !item.logoUrl.isEmpty())
            com.bumptech.glide.Glide.with(getApplicationContext())
                    .load(item.logoUrl).centerCrop().into(poster);

        // 0 when ids is missing or index is past its end.
        long itemId = ids != null && index <
                ids.length ?
                ids[index] : 0;
        Playlist playlist = appSession.getPlaylist(pid);
        if (item != null) {
            metaTv.setText(DetailActivity.joinMeta(item.year > 0 ? "" + item.year : "", null, item.rating, null));
        }
        // Full details load only for Xtream playlists with a known movie or series; otherwise the
        // "Loading details" text is cleared.
        boolean supports = playlist != null && playlist.isXtream() && item != null && (kind == 1 || kind == 3);
        if (supports) {
            FrameLayout overlay = detailsOverlay;
            runWithTimeout(new VodDetailLoader(this, playlist, item, itemId, overlay, metaTv, plot, detailError, titleTv),
                    new DetailsErrorTask(this, overlay, plot, 0));
        } else {
            plot.setText("");
        }
    }

    /**
     * Removes the sheet and matches the chrome to the control row. On TV it shows the controller
     * again and puts focus on the Info button.
     */
    public final void hideDetails() {
        if (detailsOverlay == null)
            return;
        root.removeView(detailsOverlay);
        detailsOverlay = null;
        setChromeVisibility(controls.getVisibility());
        if (infoButton != null && !compact) {
            playerView.showController();
            infoButton.requestFocus();
        }
    }

    // ══ Track dialog ════════

    public final void showTrackDialog(int trackType, String title, PlayerAction textFallback) {
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<Object[]> payloads = new ArrayList<>();
        // Track type 3 = text: offer "Off" first
        if (trackType == C.TRACK_TYPE_TEXT) {
            labels.add("Off");
            payloads.add(null);
        }
        for (Tracks.Group g : player.getCurrentTracks().getGroups()) {
            if (g.getMediaTrackGroup().type != trackType)
                continue;
            for (int i = 0; i < g.length; i++) {
                // Only tracks the device can play are listed.
                if (!g.isTrackSupported(i))
                    continue;
                TrackGroup tg = g.getMediaTrackGroup();
                Format f = tg.getFormat(i);
                // Falls back from label to language name to "<title> <n>", where n is the current
                // list size: the first unnamed audio track is "Audio 0", the first unnamed
                // subtitle "Subtitles 1" because "Off" holds slot 0.
                String label = f.label != null ?
                        f.label : (f.language != null ?
                        new Locale(f.language).getDisplayLanguage() : (title + " " + labels.size()));
                String chan = f.channelCount > 0 ?
                        " (" + f.channelCount + "ch)" : "";
                labels.add(label + chan);
                payloads.add(new Object[] { tg, Integer.valueOf(i) });
            }
        }
        // For text, a size of 1 means only "Off" is listed. Then the fallback runs if one was
        // given, otherwise a hint such as "No audio tracks" shows.
        if (labels.isEmpty() || (trackType == C.TRACK_TYPE_TEXT && labels.size() <= 1)) {
            if (textFallback != null)
                textFallback.run();
            else
                showHint("No " + title.toLowerCase(Locale.US) + " tracks");
            return;
        }
        AlertDialog.Builder b = dialogBuilder().setTitle(title).setItems(labels.toArray(new String[0]),
                new PlaybackQueueListener(this, payloads, trackType));

        // Offer the subtitles dialog as a fallback button
        if (textFallback != null)
            b.setNeutralButton("Subtitles\u2026", new DialogClickListener(2, textFallback));
        b.show();
    }

    // ══ Key dispatch ══════════════

    @Override
    public final boolean allowsQuickSearch() {
        // Search shortcuts stay off during live TV and are allowed for VOD.
        return !live;
    }

    @Override
    public final boolean allowsMenuSearch() {
        return !live;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;

        // Panic exit: MENU, or REWIND held down, when Safe mode is on.
        if (code == KeyEvent.KEYCODE_MENU || (code == KeyEvent.KEYCODE_MEDIA_REWIND && down
                && event.getRepeatCount() == 3)) {
            if (getApplicationContext().getSharedPreferences("amore2", MODE_PRIVATE).getBoolean("safeOn", true)) {
                // MENU acts on its first down only; its repeats and up are consumed without doing
                // anything.
                if (down && (code != KeyEvent.KEYCODE_MENU || event.getRepeatCount() == 0)) {
                    if (player != null)
                        player.pause();
                    SafeModeHelper.panicExit(this);
                }
                return true;
            }
        }

        // Details sheet: keep every key inside the sheet.
        if (detailsOverlay != null) {
            if (code == KeyEvent.KEYCODE_INFO) {
                // The sheet closes only for an INFO press that started after the one that opened
                // it, so the opening press's own events can't close it.
                if (down && event.getRepeatCount() == 0 && infoDownTime < event.getDownTime())
                    hideDetails();
                return true;
            }
            if (code == KeyEvent.KEYCODE_BACK || code == KeyEvent.KEYCODE_ESCAPE) {
                if (!down)
                    hideDetails();
                return true;
            }
            // UP/DOWN scroll the text 90 dp while it can still scroll that way and Safe isn't
            // focused; at the ends they fall through to normal focus movement.
            if ((code == KeyEvent.KEYCODE_DPAD_UP || code == KeyEvent.KEYCODE_DPAD_DOWN) && detailsScroll != null &&
                    getCurrentFocus() != safeButton &&
                    detailsScroll.canScrollVertically(code == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1)) {
                if (down)
                    detailsScroll.smoothScrollBy(0,
                            UiUtils.dpToPx(this, 90) * (code == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1));
                return true;
            }
            View cur = getCurrentFocus();
            if (cur != null && (isDescendant(detailsOverlay, cur) || cur == safeButton)) {
                return super.dispatchKeyEvent(event);
            }
            // Focus outside the sheet and Safe is pulled back in; every such key is consumed.
            if (down && detailsOverlay.findFocus() == null)
                detailsOverlay.requestFocus(View.FOCUS_DOWN);
            return true;
        }

        // ⓘ opens the details for VOD.
        if (!live && code == KeyEvent.KEYCODE_INFO) {
            // The down time is stored so the details block above can tell this press from a later
            // INFO.
            if (down && event.getRepeatCount() == 0) {
                infoDownTime = event.getDownTime();
                showDetails();
            }
            return true;
        }

        // Guide overlay (live TV): keep focus inside the guide.
        if (live && guideOverlay != null) {
            if (code == KeyEvent.KEYCODE_BACK || code == KeyEvent.KEYCODE_ESCAPE || code == KeyEvent.KEYCODE_GUIDE) {
                if (!down)
                    hideGuide();
                return true;
            }
            // The guide view gets the first chance at each key while it has focus; key ups it
            // doesn't take are swallowed too.
            if (guideView.isFocused() && guideView.handleKey(event))
                return true;
            if (!down && guideView.isFocused())
                return true;
            View cur = getCurrentFocus();
            if (cur != null && isDescendant(guideOverlay, cur)) {
                // DOWN from the guide's header row moves into the grid; other keys inside the
                // guide follow normal dispatch.
                if (code == KeyEvent.KEYCODE_DPAD_DOWN && cur != guideView) {
                    if (down)
                        guideView.requestFocus();
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
            if (down)
                guideView.requestFocus();
            return true;
        }

        // break liveKeys jumps past this block to the VOD and common handling below; keys that
        // match no branch here also end up there.
        liveKeys:
        if (live && catalog != null) {
            if (code == KeyEvent.KEYCODE_GUIDE) {
                if (down && event.getRepeatCount() == 0)
                    showGuide();
                return true;
            }
            // Channel keys act on every down, repeats included, so holding one keeps zapping,
            // skipping blocked channels.
            if (code == KeyEvent.KEYCODE_CHANNEL_UP || code == KeyEvent.KEYCODE_CHANNEL_DOWN) {
                if (down)
                    selectChannel(channelIndex + (code == KeyEvent.KEYCODE_CHANNEL_UP ? 1 : -1), true);
                return true;
            }
            if (code == KeyEvent.KEYCODE_LAST_CHANNEL) {
                if (down && event.getRepeatCount() == 0)
                    switchToLastChannel();
                return true;
            }
            // Numeric zapping while the channel overlay is closed
            if (code >= KeyEvent.KEYCODE_0 && code <= KeyEvent.KEYCODE_9 && !channelOverlayVisible) {
                // Each down appends one digit, up to five: pressing 1 then 2 shows "12". Every
                // press restarts the 2 s hide timer.
                if (down && digitBuffer.length() < 5) {
                    digitBuffer = digitBuffer + (code - KeyEvent.KEYCODE_0);
                    digitsView.setText(digitBuffer);
                    digitsView.setVisibility(View.VISIBLE);
                    mainHandler.removeCallbacks(hideDigitsTask);
                    mainHandler.postDelayed(hideDigitsTask, 2000);
                }
                return true;
            }

            final boolean centerKey = code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER
                    || code == KeyEvent.KEYCODE_NUMPAD_ENTER;
            // While the overlay is open, each key restarts its 8 s hide timer.
            if (channelOverlayVisible) {
                scheduleHideChannels();
                if (code == KeyEvent.KEYCODE_BACK || code == KeyEvent.KEYCODE_ESCAPE) {
                    if (!down)
                        hideChannelOverlay();
                    return true;
                }
                // LEFT/RIGHT move between the category and channel columns.
                if (code == KeyEvent.KEYCODE_DPAD_LEFT || code == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (down) {
                        View cur = getCurrentFocus();
                        // A focused view with a row position in the channel list means focus is in
                        // the right-hand column.
                        boolean inChannels = cur != null && AppState.positionOf(rightList, cur) >= 0;
                        if (code == KeyEvent.KEYCODE_DPAD_LEFT && inChannels) {
                            AppState.focusPosition(leftList, Math.max(0, leftAdapter.indexOfId(overlayCategory)));
                        } else if (code == KeyEvent.KEYCODE_DPAD_RIGHT && !inChannels
                                && rightAdapter.items.size() > 0) {
                            AppState.focusPosition(rightList,
                                    Math.max(0, rightAdapter.items == channels ? channelIndex : -1));
                        }
                    }
                    return true;
                }
                // Never leave the focus outside the overlay.
                if (getCurrentFocus() == null || !isDescendant(channelOverlay, getCurrentFocus())) {
                    if (down)
                        AppState.focusPosition(rightList, Math.max(0, channelIndex));
                    return true;
                }
            } else if (!panelMode) {
                switch (code) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_ESCAPE:
                    // Live BACK closes on key up without the stop dialog the VOD path shows.
                    if (!down)
                        finish();
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                    // Pausing keeps the chrome up (delay 0); resuming hides it after 3 s.
                    if (down && event.getRepeatCount() == 0) {
                        long hideDelay;
                        if (player.isPlaying()) {
                            player.setPlayWhenReady(false);
                            showHint("Paused");
                            hideDelay = 0;
                        } else {
                            player.play();
                            showHint("Play");
                            hideDelay = 3000;
                        }
                        showControls(hideDelay);
                    }
                    return true;
                case KeyEvent.KEYCODE_INFO:
                    if (down)
                        showControls(6000);
                    return true;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    if (down)
                        selectChannel(channelIndex + 1, true);
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    if (down)
                        selectChannel(channelIndex - 1, true);
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Only the first press opens the overlay, so holding the key doesn't reopen
                    // it.
                    if (down && event.getRepeatCount() == 0)
                        showChannelOverlay();
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (down) {
                        setPanelMode(true);
                        if (code == KeyEvent.KEYCODE_DPAD_LEFT)
                            moveFocus(0);
                    }
                    return true;
                default:
                    break liveKeys;
                }
            } else {
                // Every key in panel mode restarts the 4 s auto-hide.
                mainHandler.removeCallbacks(autoHideTask);
                mainHandler.postDelayed(autoHideTask, 4000);
                if (code == KeyEvent.KEYCODE_BACK || code == KeyEvent.KEYCODE_ESCAPE) {
                    if (!down)
                        setPanelMode(false);
                    return true;
                }
                // Throttle LEFT/RIGHT right after entering the panel (350 ms).
                if (code == KeyEvent.KEYCODE_DPAD_LEFT || code == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // panelEnteredTime is set only when panel mode is entered. This keeps the
                    // held LEFT/RIGHT that opened the panel from also racing across the buttons.
                    if (down && SystemClock.uptimeMillis() - panelEnteredTime > 350) {
                        moveFocus(code == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : -1);
                    }
                    return true;
                }
                if (centerKey) {
                    if (down) {
                        // The click happens on key up, after a fresh key down.
                        if (event.getRepeatCount() == 0)
                            centerPressed = true;
                    } else if (centerPressed) {
                        centerPressed = false;
                        ArrayList<View> panelControls = visibleControls();
                        // The view that really has focus wins if it is one of the panel controls;
                        // otherwise the last view set by moveFocus is used.
                        View target = focusedView != null && panelControls.contains(focusedView) ?
                                focusedView : null;
                        View actualFocused = getCurrentFocus();
                        if (actualFocused != null && panelControls.contains(actualFocused)) {
                            target = actualFocused;
                        }
                        if (target != null) {
                            // Panel mode ends before the click, so the clicked action starts from
                            // the normal focus state.
                            setPanelMode(false);
                            target.performClick();
                        }
                    }
                    return true;
                }
                if (code == KeyEvent.KEYCODE_DPAD_UP || code == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // UP/DOWN leave the panel and open the channel overlay in one press.
                    if (down) {
                        setPanelMode(false);
                        showChannelOverlay();
                    }
                    return true;
                }
            }
        }

        // VOD: while the controller or the control bar has focus, move between them.
        View cur = getCurrentFocus();
        // Only for VOD key downs while the controller is fully shown or focus is on a shown
        // controller or control-row view; showController then restarts its timeout.
        if (!live && down && (playerView.isControllerFullyVisible() || (cur != null && cur.isShown() &&
                (isDescendant(playerView, cur) || isControlView(cur))))) {
            playerView.showController();
            View focused = getCurrentFocus();
            upToControls:
            if (code == KeyEvent.KEYCODE_DPAD_UP && focused != null && isDescendant(playerView, focused)) {
                // If the next view up is a controller view lying fully above (its bottom at most 1
                // px below the focused top), normal focus search handles UP. Otherwise focus jumps
                // to the first visible focusable child of the control row.
                View above = FocusFinder.getInstance().findNextFocus(root, focused, View.FOCUS_UP);
                if (above != null && isDescendant(playerView, above)) {
                    int[] abovePos = new int[2];
                    int[] focusedPos = new int[2];
                    above.getLocationOnScreen(abovePos);
                    focused.getLocationOnScreen(focusedPos);
                    // A controller view lies fully above: let the normal focus search move there.
                    if (above.getHeight() + abovePos[1] <= focusedPos[1] + 1)
                        break upToControls;
                }
                for (int j = 0; j < controls.getChildCount(); j++) {
                    View child = controls.getChildAt(j);
                    if (child != titleView && child.getVisibility() == View.VISIBLE && child.isFocusable()) {
                        child.requestFocus();
                        return true;
                    }
                }
            }
            // DOWN from the control row goes to the time bar when it is shown, instead of wherever
            // the focus search would land.
            if (code == KeyEvent.KEYCODE_DPAD_DOWN && focused != null && isControlView(focused)) {
                View timeBar = playerView.findViewById(androidx.media3.ui.R.id.exo_progress);
                if (timeBar != null && timeBar.isShown()) {
                    timeBar.requestFocus();
                    return true;
                }
            }
        }

        // Live mode with a catalogue handles BACK in every branch above, so live BACK reaches here
        // only for a single-URL stream.
        switch (code) {
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_ESCAPE:
            // VOD: BACK hides a visible controller; otherwise ask before stopping.
            if (!down) {
                // A visible VOD controller hides first; otherwise stopping asks for confirmation.
                if (!live && playerView.isControllerFullyVisible()) {
                    playerView.hideController();
                } else {
                    dialogBuilder().setMessage("Stop playback?")
                            .setPositiveButton("Yes", new PlayerDialogListener(this, 0))
                            .setNegativeButton("No", null)
                            .show();
                }
            }
            return true;

        case KeyEvent.KEYCODE_MEDIA_PLAY:
            if (down)
                player.play();
            return true;

        case KeyEvent.KEYCODE_MEDIA_PAUSE:
            if (down)
                player.setPlayWhenReady(false);
            return true;

        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            // With the VOD controller hidden, these keys only show it, so the press can't also act
            // on a control.
            if (!live && !playerView.isControllerFullyVisible()) {
                if (down)
                    playerView.showController();
                return true;
            }
            return super.dispatchKeyEvent(event);

        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            // VOD with the controller hidden: LEFT/RIGHT seek.
            if (!live && !playerView.isControllerFullyVisible()) {
                if (down) {
                    if (code == KeyEvent.KEYCODE_DPAD_RIGHT)
                        player.seekForward();
                    else
                        player.seekBack();
                    playerView.showController();
                }
                return true;
            }
            return super.dispatchKeyEvent(event);

        case KeyEvent.KEYCODE_HEADSETHOOK:
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            if (down) {
                if (player.isPlaying())
                    player.setPlayWhenReady(false);
                else
                    player.play();
                // Live play/pause has no controller to show.
                if (!live)
                    playerView.showController();
            }
            return true;

        case KeyEvent.KEYCODE_MEDIA_STOP:
            if (!down)
                dialogBuilder().setMessage("Stop playback?")
                        .setPositiveButton("Yes", new PlayerDialogListener(this, 0))
                        .setNegativeButton("No", null)
                        .show();
            return true;

        case KeyEvent.KEYCODE_MEDIA_NEXT:
        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            // In live mode these keys are consumed and do nothing.
            if (down && !live) {
                player.seekForward();
                playerView.showController();
            }
            return true;

        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
        case KeyEvent.KEYCODE_MEDIA_REWIND:
            if (down && !live) {
                player.seekBack();
                playerView.showController();
            }
            return true;

        default:
            return super.dispatchKeyEvent(event);
        }
    }

    // ══ Touch ════════════════════════════

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Panic exit: a third finger down while Safe mode is on.
        if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && ev.getPointerCount() >= 3) {
            if (getApplicationContext().getSharedPreferences("amore2", MODE_PRIVATE).getBoolean("safeOn", true)) {
                if (player != null)
                    player.pause();
                SafeModeHelper.panicExit(this);
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // ══ Lifecycle ════════════════════════

    @Override
    public final void finish() {
        // Remember the live channel and category to return to.
        if (live && currentItem != null) {
            String cat = category;
            if (cat != null) {
                UiUtils.returnCategory = cat;
                UiUtils.returnStreamId = currentItem.id;
            }
        }
        if (player != null) {
            mainHandler.removeCallbacks(hideInfoTask);
            if (!live)
                saveProgress(false);
            playerView.setPlayer(null);
            player.release();
            player = null;
        }
        super.finish();
    }

    @Override
    public final void onDestroy() {
        // A null token removes every pending callback and message on mainHandler, including the
        // hide timers.
        mainHandler.removeCallbacksAndMessages(null);
        // Releases here only when finish didn't already do so, for example when the system
        // destroys the activity.
        if (player != null) {
            if (!live)
                saveProgress(false);
            playerView.setPlayer(null);
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The counter is clamped so extra decrements can't push it below zero.
        UiUtils.resumedPlayerCount--;
        UiUtils.resumedPlayerCount = Math.max(0, UiUtils.resumedPlayerCount);

        if (!live)
            saveProgress(false);
        // setPlayWhenReady(false) pauses without tearing down the prepared stream.
        if (player != null)
            player.setPlayWhenReady(false);
        mainHandler.removeCallbacks(focusCheckTask);
    }

    @Override
    public final void onResume() {
        // Re-checks access on return. A live channel that can't be watched any more is replaced; a
        // VOD title that became blocked closes the player.
        super.onResume();
        UiUtils.resumedPlayerCount++;
        // The current live channel became blocked while away: switch to a watchable one.
        if (live && catalog != null && currentItem != null && !AppState.canWatchProgramme(catalog, currentItem)) {
            if (pinDialog != null && pinDialog.isShowing())
                pinDialog.dismiss();
            if (channelOverlayVisible)
                hideChannelOverlay();
            if (player != null)
                player.pause();
            StreamItem fallback = previousItem;
            // The replacement is the last channel when it isn't locked, otherwise the last-watched
            // channel. Its category follows the same choice: previousCategory for the last
            // channel, the stored last category otherwise.
            StreamItem replacement = fallback != null && !catalog.isLockedItem(fallback) ? fallback
                    : UiUtils.getLastWatched(this, catalog);
            String cat = (previousItem != null && replacement == previousItem) ? previousCategory
                    : UiUtils.getLastCategory(this, pid);
            if (replacement == null) {
                showHint("Adult channel locked");
                finish();
            } else {
                // Same category fallback as switchToLastChannel: resolved category, then the
                // channel's "c:" key, then "all", then an inserted copy.
                String target = UiUtils.resolveCategory(catalog, replacement, cat);
                if (!AppState.canPlayChannel(catalog, target))
                    target = "c:" + replacement.categoryId;
                ArrayList<StreamItem> baseChannels = catalog.itemsFor(target);
                int idx = baseChannels.indexOf(replacement);
                if (idx < 0) {
                    target = "all";
                    baseChannels = catalog.itemsFor(target);
                    idx = baseChannels.indexOf(replacement);
                }
                if (idx < 0) {
                    baseChannels = new ArrayList<>(baseChannels);
                    baseChannels.add(0, replacement);
                    idx = 0;
                }
                // currentItem is nulled so selectChannel doesn't store the blocked channel as
                // previousItem, and channelIndex -1 makes any skipping run forward.
                currentItem = null;
                category = target;
                channels = baseChannels;
                channelIndex = -1;
                selectChannel(idx, true);
                showHint("Adult channel locked");
            }
        } else {
            // VOD: leave when the movie or series became blocked while away.
            boolean blocked = false;
            if (!live && kind != 0) {
                if (kind == 1 && ids != null) {
                    StreamCatalog movies = StreamCatalog.getCached(this, pid, 1);
                    StreamItem item = movies.index.findItem(ids[index]);
                    blocked = item != null && !AppState.canWatchProgramme(movies, item);
                } else if (kind == 3 && parentId > 0) {
                    StreamCatalog series = StreamCatalog.getCached(this, pid, 2);
                    StreamItem item = series.index.findItem(parentId);
                    blocked = item != null && !AppState.canWatchProgramme(series, item);
                }
            }
            if (blocked) {
                if (player != null)
                    player.pause();
                finish();
                return;
            }
            if (player != null) {
                // onStop paused a locked item and set this flag, so the stream is prepared again
                // before play.
                if (resumeOnStart) {
                    resumeOnStart = false;
                    player.prepare();
                }
                if (live)
                    ensureChannelVisible();
                player.play();
                applyAspectRatio();
            }
        }
        // The guide list is refreshed because watchable channels may have changed while the
        // activity was away.
        if (live)
            mainHandler.post(focusCheckTask);
        // Refresh the guide's channel list after a possible PIN change.
        if (guideOverlay != null && catalog != null)
            guideView.setChannels(visibleChannels(), (currentItem != null ? currentItem.id :
                    -1));
    }

    @Override
    public final void onStop() {
        // Locked content is paused when the activity leaves the screen so it doesn't keep playing
        // in the background; resumeOnStart makes onResume prepare it again.
        super.onStop();
        // Live: stop a PIN-locked channel so it is not heard in the background; prepare again on resume.
        if (player != null && live && catalog != null && currentItem != null) {
            if (catalog.isLockedItem(currentItem)) {
                player.pause();
                resumeOnStart = true;
            }
        }
        // VOD: same for locked content, after saving the position.
        boolean lockedNow = !live && player != null && isLockedCurrent();
        if (lockedNow) {
            saveProgress(false);
            player.pause();
            resumeOnStart = true;
        }
    }

    @Override
    public final int getSelectedTab() {
        // Live playback reports tab 0; VOD reports -1.
        return live ? 0 : -1;
    }

    // ══ Aspect ratio ═════════════════════

    public final void applyAspectRatio() {
        if (playerView == null)
            return;

        playerView.setResizeMode(RESIZE_MODES[resizeMode]);

        // Fixed ratio for 16:9 and 4:3, otherwise the video's own ratio
        AspectRatioFrameLayout contentFrame = playerView.findViewById(
                androidx.media3.ui.R.id.exo_content_frame);
        float ratio = ASPECT_RATIOS[resizeMode];
        if (contentFrame != null && ratio > 0) {
            contentFrame.setAspectRatio(ratio);
        } else if (contentFrame != null && player != null) {
            // Pixel aspect is included: 720×576 with pixel ratio 1.4222 gives 720*1.4222/576 ≈
            // 1.778, that is 16:9. An unknown size leaves the frame's ratio as it was.
            VideoSize videoSize = player.getVideoSize();
            if (videoSize.width > 0 && videoSize.height > 0) {
                contentFrame.setAspectRatio(videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height);
            }
        }

        // "Zoom 125%" scales the video surface; every other mode resets the scale.
        View videoView = playerView.getVideoSurfaceView();
        if (videoView != null) {
            // Mode 5 scales the surface to 1.25 and every other mode resets it to 1, so leaving
            // zoom undoes the scale.
            float scale = resizeMode == 5 ? 1.25f : 1.0f;
            videoView.setScaleX(scale);
            videoView.setScaleY(scale);
        }
    }

    // ══ Access checks ════════════════════

    public final boolean isLockedCurrent() {
        if (kind == 1 && ids != null) {
            StreamCatalog movies = StreamCatalog.getCached(this, pid, 1);
            long sid = ids[index];
            StreamItem item = movies.index.findItem(sid);
            return item != null && movies.isLockedItem(item);
        }
        if (kind == 3 && parentId > 0) {
            StreamCatalog series = StreamCatalog.getCached(this, pid, 2);
            StreamItem item = series.index.findItem(parentId);
            return item != null && series.isLockedItem(item);
        }
        return false;
    }
}
