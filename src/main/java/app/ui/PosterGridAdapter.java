/*
 * Lays StreamItem entries out as fixed-width poster cards: a 2:3 thumbnail with a favourite badge,
 * rating chip and progress bar overlaid, and a two-line title below. onCreateViewHolder sizes
 * every piece from cardWidth, and onBindViewHolder requests the poster through Glide at that same
 * size. Favourite and progress state live in favoriteIds and progressByVideo, both keyed by the
 * item id as a Long. Both are read at bind time, so edits show only on rebind. Clicks and long
 * presses go to listener objects; long presses reach longPressListener through LongClickHandler.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

// Poster grid adapter with favourite badge, rating and watch progress
public final class PosterGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public List items;
    /**
     * Holds Long ids; a plain Integer would never match the contains() check in onBindViewHolder.
     */
    public Set favoriteIds;
    /**
     * Maps a Long item id to an Integer percentage from 0 to 100.
     */
    public Map progressByVideo;
    public final Context context;
    /**
     * Card width in pixels; the thumbnail width is this minus the 5dp padding on each side.
     */
    public final int cardWidth;
    public final Callback clickListener;
    public final Callback longPressListener;

    public PosterGridAdapter(Context ctx, ArrayList items, int cardWidth, Callback clickListener, Callback longPressListener)
    {
        setHasStableIds(true);
        this.favoriteIds = new HashSet();
        this.progressByVideo = new HashMap();
        this.items = items; this.cardWidth = cardWidth;
        this.context = ctx;
        this.clickListener = clickListener; this.longPressListener = longPressListener;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final long getItemId(int i)
    {
        // The stream id doubles as the stable id, so ids must be unique within the list.
        return ((StreamItem) items.get(i)).id;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        PosterHolder h = (PosterHolder) holder;
        StreamItem item = (StreamItem) items.get(i);
        h.titleView.setText(item.name);
        boolean isFav = favoriteIds.contains(Long.valueOf(item.id));
        h.favBadge.setVisibility(isFav ? View.VISIBLE : View.GONE);
        // The text is set even when hidden, so a rating of 0 just hides the chip. The US locale
        // forces a decimal point, so a rating of 8 gives "★ 8.0".
        h.ratingView.setVisibility(item.rating > 0.0F ? View.VISIBLE : View.GONE);

        h.ratingView.setText(String.format(Locale.US, "★ %.1f", Float.valueOf(item.rating)));
        Integer progress = (Integer) progressByVideo.get(Long.valueOf(item.id));
        // A missing or zero entry hides the bar; values are percentages against the max of 100 set
        // in onCreateViewHolder().
        boolean hasProgress = progress != null && progress.intValue() > 0;
        h.progress.setVisibility(hasProgress ? View.VISIBLE : View.GONE);
        // A null entry leaves the previous value on a recycled bar, which does no harm because the
        // bar is hidden.
        if (progress != null) {
            h.progress.setProgress(progress.intValue());
        }
        Context ctx = context;
        int padding = UiUtils.dpToPx(ctx, 10.0F);
        // The requested width is cardWidth minus 10dp, the same 2 × 5dp padding onCreateViewHolder() subtracts;
        // height keeps the 2:3 poster ratio, so 280px wide asks for 420px.
        int width = cardWidth - padding;
        // Load the poster unless there is none or low-data mode is on
        if (item.logoUrl != null && !ctx.getApplicationContext().getSharedPreferences("amore2", Context.MODE_PRIVATE).getBoolean("lowData", false)) {
            // Reset because a recycled holder may still carry CENTER_INSIDE from the icon branch.
            h.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RequestBuilder<Drawable> req = Glide.with(ctx).load(item.logoUrl);
            // override makes Glide decode at the on-screen size rather than the source size.
            // DiskCacheStrategy.ALL keeps both the source and the resized copy on disk.
            req = req.override(width, (width * 3) / 2);
            req = req.centerCrop();
            req = req.diskCacheStrategy(DiskCacheStrategy.ALL);
            // Items of kind 2 get a different icon, the same choice as in the branch below.
            IconDrawable placeholder = new IconDrawable(item.kind == 2 ? 3 : 2, 0x55FFFFFF);
            req = req.placeholder(placeholder);
            req.into(h.thumb);
        } else {
            ImageView v = h.thumb;
            // Clearing cancels any load still pending for this recycled view, so a late poster
            // cannot replace the icon.
            Glide.with(ctx).clear(v);
            int iconId = 2;
            if (item.kind == 2) {
                iconId = 3;
            }
            h.thumb.setImageDrawable(new IconDrawable(iconId, 0x55FFFFFF));
            // CENTER_INSIDE keeps the small icon whole instead of cropping it to fill the frame.
            h.thumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context ctx = context;
        LinearLayout card = new LinearLayout(ctx);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setFocusable(true);
        card.setClickable(true);
        int padding = UiUtils.dpToPx(ctx, 5.0F);
        card.setPadding(padding, padding, padding, padding);
        StateListDrawable focused = new StateListDrawable();
        GradientDrawable highlight = UiUtils.roundedBackground(UiUtils.dpToPx(ctx, 12.0F), 0);
        
        highlight.setStroke(UiUtils.dpToPx(ctx, 3.0F), 0xFFFF4081); // Border when focused
        // StateListDrawable uses the first matching state, so the focused entry must come before
        // the empty catch-all that leaves unfocused cards clear.
        focused.addState(new int[]{android.R.attr.state_focused}, highlight);
        focused.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        card.setForeground(focused);
        // Width is fixed at cardWidth; height follows the content.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams
                (cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        card.setLayoutParams(layoutParams);
        FrameLayout thumbContainer = new FrameLayout(ctx);
        PosterHolder h = new PosterHolder(card);
        h.thumb = new ImageView(ctx);
        h.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        h.thumb.setBackground(UiUtils.createGradient(0xFF3A1C5C, 0xFF5E1B4A, UiUtils.dpToPx(ctx, 10.0F), GradientDrawable.Orientation.TL_BR)); // Placeholder gradient
        h.thumb.setClipToOutline(true);
        // With clipToOutline, the thumbnail and its poster are clipped to the rounded outline.
        h.thumb.setOutlineProvider(new RoundOutlineProvider(1, this));
        // Must equal the width requested in onBindViewHolder(): cardWidth 300px with 5dp = 10px padding gives a
        // 280 × 420 thumbnail.
        int thumbWidth = (cardWidth - (padding * 2));
        // Integer division: a 281px width gives 421px rather than 421.5.
        int thumbHeight = (thumbWidth * 3) / 2;
        FrameLayout.LayoutParams thumbParams = new FrameLayout.LayoutParams(thumbWidth, thumbHeight);
        thumbContainer.addView(h.thumb, thumbParams);
        h.favBadge = new ImageView(ctx);
        // The badge sits in the thumbnail's top-end corner; binding toggles it between visible and
        // gone.
        h.favBadge.setImageDrawable(new IconDrawable(30, 0xFFFFCA28));
        int badgeSize = UiUtils.dpToPx(ctx, 18.0F);
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(badgeSize, badgeSize, Gravity.END | Gravity.TOP);
        badgeParams.setMargins(0, UiUtils.dpToPx(ctx, 5.0F), UiUtils.dpToPx(ctx, 5.0F), 0);
        thumbContainer.addView(h.favBadge, badgeParams);
        h.ratingView = UiUtils.createTextView(ctx, "", 11.0F, 0xFFFFFFFF, true);
        h.ratingView.setBackground(UiUtils.roundedBackground(UiUtils.dpToPx(ctx, 4.0F), 0xCC000000));
        h.ratingView.setPadding(UiUtils.dpToPx(ctx, 5.0F), UiUtils.dpToPx(ctx, 1.0F), UiUtils.dpToPx(ctx, 5.0F), UiUtils.dpToPx(ctx, 1.0F));
        FrameLayout.LayoutParams ratingParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.TOP);
        ratingParams.setMargins(UiUtils.dpToPx(ctx, 5.0F), UiUtils.dpToPx(ctx, 5.0F), 0, 0);
        thumbContainer.addView(h.ratingView, ratingParams);
        h.progress = new ProgressBar(ctx, null, android.R.attr.progressBarStyleHorizontal);
        h.progress.setMax(100);
        h.progress.setProgressTintList(ColorStateList.valueOf(0xFFE91E63));
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(ctx, 4.0F), Gravity.BOTTOM);
        thumbContainer.addView(h.progress, progressParams);
        card.addView(thumbContainer);
        h.titleView = UiUtils.createTextView(ctx, "", 12.0F, 0xFFFFFFFF, false);
        h.titleView.setMaxLines(2);
        h.titleView.setEllipsize(TextUtils.TruncateAt.END);
        h.titleView.setPadding(UiUtils.dpToPx(ctx, 2.0F), UiUtils.dpToPx(ctx, 4.0F), UiUtils.dpToPx(ctx, 2.0F), 0);
        // A two-line minimum keeps cards with one-line titles as tall as the rest.
        h.titleView.setMinLines(2); // Ensure alignment
        card.addView(h.titleView);
        UiUtils.applyFocusScale(card, 1.08F, null);
        // 2 is the poster-grid case in LongClickHandler.
        card.setOnClickListener(new RowClickListener(this, h, 9));
        card.setOnLongClickListener(new LongClickHandler(this, h, 2));
        return h;
    }
}
