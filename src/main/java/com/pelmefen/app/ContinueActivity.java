/*
 * Shows the active playlist's recently watched live channels, movies and series as horizontal rows
 * of poster cards under a shared header strip. onCreate builds the frame and queues an ActionTask
 * with code 6 on the aux executor, and onRestart queues the same task again. loadContent is the
 * static loader: it matches recent history against the cached catalogues and returns {StreamItem,
 * ItemRef} pairs per row. addRow turns such a list into cards through a RowBuilder, and makeCard
 * builds each card. dispatchKeyEvent takes over D-pad movement: it keeps Left and Right inside the
 * header strip and moves between cards by their next-focus ids, using rowFocusGroups to tell which
 * cards belong to a row.
 */
package com.pelmefen.app;

import app.dispatch.ActionTask;
import app.dispatch.Content;

import app.ui.AppSession;
import app.ui.AppState;
import app.ui.CategoryNavBar;
import app.ui.IconDrawable;
import app.ui.ItemRef;
import app.ui.RowBuilder;
import app.ui.ShimmerView;
import app.ui.StreamCatalog;
import app.ui.StreamItem;
import app.ui.UiUtils;
import app.ui.ViewHideCallback;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/** "Continue watching" screen: a shimmer backdrop, the shared {@link CategoryNavBar} header
 *  strip, and rows of poster cards for recent live channels, movies and series. */
public class ContinueActivity extends SecureBaseActivity {
    /**
     * Set from AppState.getActiveId in onCreate; openDetail uses it to fetch the catalogue that
     * decides lock state.
     */
    public long playlistId;
    /** Content rows below the shared header, for D-pad scroll handoff. */
    public ScrollView scroller;
    public LinearLayout rowContainer;
    /** Header strip pinned at the top of the screen. */
    public CategoryNavBar navBar;
    /**
     * Holds one list of cards per row, in the order addRow runs. dispatchKeyEvent treats index 0
     * as the top row, which triggers scrolling back to the top.
     */
    public final ArrayList rowFocusGroups = new ArrayList<>();

    /**
     * Indexed by a card's kind modulo the array length, so any non-negative kind maps onto one of
     * these five colour pairs.
     */
    public static final int[][] ACCENT_GRADIENTS = {
            {0xFF00C853, 0xFF00695C}, {0xFF7B1FA2, 0xFF3949AB}, {0xFFFF6D00, 0xFFFFB300},
            {0xFFEC407A, 0xFF8E24AA}, {0xFF00ACC1, 0xFF3949AB}
    };

    /** A recent is shown only if it still resolves to an entry in the catalogue that is not
     *  hidden, not locked and visible. */
    public static boolean isPlayable(StreamCatalog catalog, StreamItem item) {
        // findItem yields null when a history id no longer exists in the catalogue, and header
        // entries are never playable.
        return item != null && !item.header && !catalog.isLockedItem(item) && catalog.isVisible(item);
    }

    /** Background-thread body: three catalogue loads + filtered recent pulls, at most 20 per row. */
    public static Content loadContent(Context ctx, long playlistId) {
        Content content = new Content();
        // A negative id, meaning no active playlist, returns empty rows without touching any
        // catalogue.
        if (playlistId < 0) return content;
        AppSession session = AppSession.getInstance(ctx);
        // Kinds 0, 1 and 2 select live, movies and series. The same numbers are passed to
        // getRecentHistory below, so each history list is matched against its own catalogue.
        StreamCatalog live = StreamCatalog.getCached(ctx, playlistId, 0);
        StreamCatalog movies = StreamCatalog.getCached(ctx, playlistId, 1);
        StreamCatalog series = StreamCatalog.getCached(ctx, playlistId, 2);
        // Live TV: most recent channels first.
        for (ItemRef recent : session.getRecentHistory(playlistId, 0, 60)) {
            StreamItem item = live.index.findItem(recent.id);
            if (isPlayable(live, item)) content.live.add(new Object[]{ item, recent });
            // The size is checked after adding, so a row never exceeds 20 entries. Up to 60
            // history entries are scanned for live and up to 100 for the other two.
            if (content.live.size() >= 20) break;
        }

        // Movies: only entries past 10 s and, when a duration is known, not yet at 95 % of it.
        for (ItemRef recent : session.getRecentHistory(playlistId, 1, 100)) {
            StreamItem item = movies.index.findItem(recent.id);
            // With duration 60000, an entry is kept only if position is above 10000 and below
            // 57000. A duration of 0 or less skips the upper bound.
            if (isPlayable(movies, item) && recent.position > 10000 && (recent.duration <= 0 || recent.position < recent.duration * 0.95)) {
                // Each pair keeps the ItemRef, so the card builder can read the position and
                // duration as well as the catalogue item.
                content.movies.add(new Object[]{ item, recent });
            }
            if (content.movies.size() >= 20) break;
        }

        // Series: most recent series first.
        for (ItemRef recent : session.getRecentHistory(playlistId, 2, 100)) {
            StreamItem item = series.index.findItem(recent.id);
            if (isPlayable(series, item)) content.series.add(new Object[]{ item, recent });
            // Series use the same cap of 20 as the other rows but no position filter.
            if (content.series.size() >= 20) break;
        }
        return content;
    }

    @Override
    public final int getSelectedTab() { return 0; }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playlistId = AppState.getActiveId(this);

        FrameLayout root = new FrameLayout(this);
        // Added before the content column, so the shimmer draws behind everything else.
        root.addView(new ShimmerView(this, false), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        root.addView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        navBar = new CategoryNavBar(this, 9);
        column.addView(navBar.buildHeader(null));
        // Elevated so the header bar draws over the rows below it.
        navBar.bar.setElevation(UiUtils.dp(this, 12));

        scroller = new ScrollView(this);
        // Fill-viewport stretches the row container to full height even when there are few rows.
        scroller.setFillViewport(true);
        scroller.setVerticalScrollBarEnabled(false);
        rowContainer = new LinearLayout(this);
        rowContainer.setOrientation(LinearLayout.VERTICAL);
        rowContainer.setPadding(UiUtils.dp(this, 24), UiUtils.dp(this, 10), UiUtils.dp(this, 24), UiUtils.dp(this, 16));
        scroller.addView(rowContainer);
        // Height 0 with weight 1 gives the scroller all the space under the header.
        column.addView(scroller, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        // Load the rows off the main thread.
        Context appContext = getApplicationContext();
        // The same task is queued from onRestart, so the rows are loaded again each time the
        // screen returns.
        runOnAuxExecutor(new ActionTask(this, appContext, 6));
    }

    /** Reloads the rows when the screen is shown again. */
    @Override public final void onRestart() {
        super.onRestart();
        Context appContext = getApplicationContext();
        runOnAuxExecutor(new ActionTask(this, appContext, 6));
    }

    /** Main-thread: one titled row of cards. */
    public final void addRow(String title, int iconKind, List items, RowBuilder binder) {
        TextView header = UiUtils.label(this, title, 15, 0xFFFFFFFF, true);
        Drawable icon = new IconDrawable(iconKind, 0xFFFFFFFF);
        icon.setBounds(0, 0, UiUtils.dp(this, 18), UiUtils.dp(this, 18)); header.setCompoundDrawables(icon, null, null, null);
        header.setCompoundDrawablePadding(UiUtils.dp(this, 6));
        header.setPadding(0, UiUtils.dp(this, 12), 0, UiUtils.dp(this, 6));
        rowContainer.addView(header);
        HorizontalScrollView rowScroll = new HorizontalScrollView(this);
        rowScroll.setHorizontalScrollBarEnabled(false);
        rowScroll.setClipToPadding(false);  // the focus border and 1.05× focus zoom must not be clipped
        rowScroll.setPadding(UiUtils.dp(this, 12), UiUtils.dp(this, 10), UiUtils.dp(this, 12), UiUtils.dp(this, 10));
        // Clipping is turned off on both the strip and the card container so a focused card can
        // grow past its slot.
        rowScroll.setClipChildren(false);
        LinearLayout rowCards = new LinearLayout(this);
        rowCards.setClipChildren(false);
        rowScroll.addView(rowCards);
        rowContainer.addView(rowScroll);
        ArrayList rowFocusGroup = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            Object[] entry = (Object[]) items.get(i);
            LinearLayout card = binder.buildRow((StreamItem) entry[0], (ItemRef) entry[1], i);
            // Each card is 176 dp wide with a 14 dp gap after it; its height follows its content.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiUtils.dp(this, 176), LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, UiUtils.dp(this, 14), 0);
            rowCards.addView(card, params);
            rowFocusGroup.add(card);
        }
        // Registered only after every card is added, so dispatchKeyEvent can match any card of
        // this row.
        rowFocusGroups.add(rowFocusGroup);
    }

    /** @param progressPercent progress percent (0-100), or negative for none. */
    public final LinearLayout makeCard(StreamItem item, int kind, String top, String bottom, String side,
                                  boolean live, String rating, int progressPercent, View.OnClickListener click) {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setFocusable(true);
        card.setClickable(true);
        card.setId(View.generateViewId());
        card.setOnClickListener(click);
        card.setPadding(UiUtils.dp(this, 3), UiUtils.dp(this, 3), UiUtils.dp(this, 3), UiUtils.dp(this, 3));
        StateListDrawable decor = new StateListDrawable();
        GradientDrawable focused = UiUtils.roundRect(UiUtils.dp(this, 14), Color.TRANSPARENT);
        focused.setStroke(UiUtils.dp(this, 3), 0xFFFFFFFF);
        decor.addState(new int[]{android.R.attr.state_focused}, focused);
        decor.addState(new int[]{}, UiUtils.roundRect(UiUtils.dp(this, 14), Color.TRANSPARENT));
        card.setBackground(decor);

        // Poster area — gradient background with the title as placeholder until the image loads.
        FrameLayout media = new FrameLayout(this);
        // For example, kind 7 gives 7 % 5 = 2, which selects the third colour pair.
        int[] palette = ACCENT_GRADIENTS[kind % ACCENT_GRADIENTS.length];
        media.setBackground(UiUtils.gradient(palette[0], palette[1], UiUtils.dp(this, 10), GradientDrawable.Orientation.TL_BR));
        media.setClipToOutline(true);
        TextView placeholder = UiUtils.label(this, top, 14, 0xFFFFFFFF, true);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setMaxLines(2);
        placeholder.setEllipsize(TextUtils.TruncateAt.END);
        placeholder.setPadding(UiUtils.dp(this, 8), 0, UiUtils.dp(this, 8), 0);
        placeholder.setShadowLayer(6, 0, 2, 0x88000000);
        media.addView(placeholder, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The poster is stacked above the placeholder only when a logo URL exists. The placeholder
        // view is passed to the Glide request listener ViewHideCallback.
        if (item.logoUrl != null && !item.logoUrl.isEmpty()) {
            ImageView poster = new ImageView(this);
            // Live logos are fitted inside 30/18 dp padding, while movie and series posters are
            // cropped to fill the frame.
            poster.setScaleType(live ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
            if (live) poster.setPadding(UiUtils.dp(this, 30), UiUtils.dp(this, 18), UiUtils.dp(this, 30), UiUtils.dp(this, 18));
            media.addView(poster, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            Glide.with(getApplicationContext()).load(item.logoUrl).listener(new ViewHideCallback(placeholder)).into(poster);
        }

        // Top-left side badge, LIVE pill top-right, rating badge top-left.
        if (!side.isEmpty()) media.addView(makeBadge(side, 0x8C000000, 0xFFFFFFFF), badgeParams(Gravity.TOP | Gravity.START));
        if (live)
            media.addView(makeBadge("\u25CF LIVE", 0xFFE53935, 0xFFFFFFFF), badgeParams(Gravity.TOP | Gravity.END));
        if (rating != null && !rating.isEmpty()) {
            media.addView(makeBadge(rating, 0xFFFFD600, 0xFF3A0B63),
                    badgeParams(Gravity.TOP | Gravity.START));
        }

        // Bottom edge-to-edge continue bar — amber fill on a translucent track.
        if (progressPercent >= 0) {
            ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(100);
            // The bar is clamped to 2..100, so 0 still shows a sliver and 150 shows full. A
            // negative value skips the bar entirely.
            progressBar.setProgress(Math.max(2, Math.min(100, progressPercent)));
            progressBar.setProgressTintList(ColorStateList.valueOf(0xFFFFD600));
            progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(0x66FFFFFF));
            media.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UiUtils.dp(this, 5), Gravity.BOTTOM));
        }

        card.addView(media, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dp(this, 92)));

        // Title + subtitle below the poster.
        TextView title = UiUtils.label(this, top, 12, 0xFFFFFFFF, false);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setPadding(UiUtils.dp(this, 2), UiUtils.dp(this, 4), UiUtils.dp(this, 2), 0);
        card.addView(title);
        // The subtitle turns amber only when a rating is present.
        TextView subtitle = UiUtils.label(this, bottom, 11, rating == null || rating.isEmpty() ? 0xBBFFFFFF : 0xFFFFD600, false);
        subtitle.setSingleLine(true);
        subtitle.setEllipsize(TextUtils.TruncateAt.END);
        subtitle.setPadding(UiUtils.dp(this, 2), 0, UiUtils.dp(this, 2), UiUtils.dp(this, 2));
        card.addView(subtitle);

        // The 1.05 scale matches the unclipped padding set up in addRow.
        UiUtils.focusScale(card, 1.05f, null);
        return card;
    }

    public final TextView makeBadge(String text, int bg, int fg) {
        TextView badge = UiUtils.label(this, text, 11, fg, true);
        badge.setBackground(UiUtils.roundRect(UiUtils.dp(this, 6), bg));
        badge.setPadding(UiUtils.dp(this, 6), UiUtils.dp(this, 1), UiUtils.dp(this, 6), UiUtils.dp(this, 1));
        return badge;
    }

    public final FrameLayout.LayoutParams badgeParams(int gravity) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity);
        params.setMargins(UiUtils.dp(this, 6), UiUtils.dp(this, 6), UiUtils.dp(this, 6), UiUtils.dp(this, 6));
        return params;
    }

    /**
     * Locked items are ignored silently. Anything else opens DetailActivity with autoplay set,
     * identified by kind and stream id.
     */
    public final void openDetail(int kind, StreamItem item) {
        if (StreamCatalog.getCached(this, playlistId, kind).isLockedItem(item)) return;
        startActivity(new Intent(this, DetailActivity.class)
                .putExtra("kind", kind).putExtra("sid", item.id).putExtra("autoplay", true));
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        View focused = getCurrentFocus();
        int keyCode = event.getKeyCode();
        // Focus inside the header strip → handle LEFT/RIGHT directly and CONSUME the event.
        if (focused != null && navBar.bar != null) {
            boolean inStrip = false;
            for (ViewParent parent = focused.getParent(); parent != null; parent = parent.getParent()) {
                if (parent == navBar.bar) { inStrip = true; break; }
            }
            if (inStrip && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
                // Up is consumed with no move, on both down and up events. Left and Right move
                // only on ACTION_DOWN, to the view named by the next-focus id; if no view has that
                // id, focus stays put.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode != KeyEvent.KEYCODE_DPAD_UP) {
                    int nextId = (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) ? focused.getNextFocusLeftId() : focused.getNextFocusRightId();
                    View target = findViewById(nextId); if (target != null) target.requestFocus();
                }
                return true; // swallow LEFT/RIGHT/UP pressed on the header strip
            }
        }
        // Manual cell-to-cell handoffs between the card rows
        if (focused != null && event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            // Only cards registered by addRow are handled here. The event is consumed even when no
            // next view is found, so the default focus search never runs for cards.
            for (List group : (ArrayList<List>) rowFocusGroups) {
                if (group.contains(focused)) {
                    int nextId = View.NO_ID;
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) nextId = focused.getNextFocusUpId();
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) nextId = focused.getNextFocusDownId();
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) nextId = focused.getNextFocusLeftId();
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) nextId = focused.getNextFocusRightId();

                    View nextView = findViewById(nextId);
                    if (nextView != null && nextView != focused) {
                        nextView.requestFocus();
                        // Moving into the first row scrolls the content back to the top. Because
                        // the focused card belongs to some group, index 0 exists.
                        if (((List) rowFocusGroups.get(0)).contains(nextView) && scroller != null) {
                            scroller.smoothScrollTo(0, 0);
                        }
                    }
                    return true;
                }
            }
        }
        // Keys outside the header strip and the card rows, and non-D-pad keys, get the default
        // handling.
        return super.dispatchKeyEvent(event);
    }
}
