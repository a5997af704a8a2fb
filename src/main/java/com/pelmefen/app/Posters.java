/*
 * RecyclerView adapter that builds poster cards entirely in code and binds each Repo.E entry to
 * one. onCreateViewHolder makes a card with a 2:3 image, a favourite star, a rating badge, a
 * progress bar and a two-line title. onBindViewHolder shows or hides these from the public favs
 * and progress collections and loads the image with Glide. Callers may replace items, favs,
 * progress or cardW directly, but the changes appear only after a notify call. cardW sizes cards
 * when holders are created and sizes image requests on every bind.
 */
package com.pelmefen.app;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Adapter for VOD posters and series tiles (poster-aspect image grid). */
public final class Posters extends RecyclerView.Adapter<Posters.VH> {
    public List<Repo.E> items;
    public Set<Long> favs = new HashSet<>();
    /**
     * Keyed by sid. Values are percentages, because the bar's max is 100, and a missing or zero
     * value hides the bar.
     */
    public Map<Long, Integer> progress = new HashMap<>(); // sid -> watched %
    final Context context;
    /**
     * longClick may be null, which is checked before use. click is called without a null check.
     */
    final Lists.Pos click, longClick;
    public int cardW;

    public Posters(Context c, List<Repo.E> items, int cardW, Lists.Pos click, Lists.Pos longClick) {
        // Item ids are the sid values (getItemId), so each sid must be unique within items for
        // stable ids to hold.
        setHasStableIds(true);
        this.context = c; this.items = items; this.cardW = cardW; this.click = click; this.longClick = longClick;
    }

    @Override public long getItemId(int p) { return items.get(p).sid; }

    @Override public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setFocusable(true);
        card.setClickable(true);
        int pad = Ui.dp(context, 5);
        card.setPadding(pad, pad, pad, pad);
        // The ring is drawn only while the card has focus, and an empty drawable covers every
        // other state. Being a foreground, it sits over the content without changing the layout.
        StateListDrawable fg = new StateListDrawable();
        GradientDrawable ring = Ui.solid(0, Ui.dp(context, 12));
        ring.setStroke(Ui.dp(context, 3), 0xFFFF4081);
        fg.addState(new int[]{android.R.attr.state_focused}, ring);
        fg.addState(new int[]{}, new ColorDrawable(0));
        card.setForeground(fg);
        card.setLayoutParams(new RecyclerView.LayoutParams(cardW, RecyclerView.LayoutParams.WRAP_CONTENT));

        VH h = new VH(card);
        FrameLayout box = new FrameLayout(context);
        h.img = new ImageView(context);
        h.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Gradient placeholder backdrop until the poster loads (or when low-data).
        h.img.setBackground(Ui.grad(0xFF3A1C5C, 0xFF5E1B4A, Ui.dp(context, 10),
                GradientDrawable.Orientation.TL_BR));
        // Clipping to the rounded outline gives loaded bitmaps the same rounded corners as the
        // gradient backdrop.
        h.img.setClipToOutline(true);
        h.img.setOutlineProvider(new ViewOutlineProvider() {
            @Override public void getOutline(View view, Outline o) {
                o.setRoundRect(0, 0, view.getWidth(), view.getHeight(), Ui.dp(context, 10));
            }
        });
        // The image fills the padded width at a 2:3 ratio. For example, with cardW 200 and pad 10
        // it is 180 wide and 270 high.
        box.addView(h.img, new FrameLayout.LayoutParams(cardW - 2 * pad, (cardW - 2 * pad) * 3 / 2));
        h.star = new ImageView(context);
        h.star.setImageDrawable(new Icon(30, 0xFFFFCA28));
        FrameLayout.LayoutParams starLp = new FrameLayout.LayoutParams(
                Ui.dp(context, 18), Ui.dp(context, 18), Gravity.TOP | Gravity.END);
        starLp.setMargins(0, Ui.dp(context, 5), Ui.dp(context, 5), 0);
        box.addView(h.star, starLp);
        // Rating badge, top-left.
        h.rating = Ui.text(context, "", 11, 0xFFFFFFFF, true);
        h.rating.setBackground(Ui.solid(0xCC000000, Ui.dp(context, 4)));
        h.rating.setPadding(Ui.dp(context, 5), Ui.dp(context, 1),
                Ui.dp(context, 5), Ui.dp(context, 1));
        FrameLayout.LayoutParams ratingLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START);
        ratingLp.setMargins(Ui.dp(context, 5), Ui.dp(context, 5), 0, 0);
        box.addView(h.rating, ratingLp);
        // Watch-progress bar, bottom of the poster.
        h.prog = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        h.prog.setMax(100);
        h.prog.setProgressTintList(ColorStateList.valueOf(0xFFE91E63));
        FrameLayout.LayoutParams progressLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, Ui.dp(context, 4),
                Gravity.BOTTOM);
        box.addView(h.prog, progressLp);
        card.addView(box);
        h.title = Ui.text(context, "", 12, 0xFFFFFFFF, false);
        h.title.setMaxLines(2);
        h.title.setEllipsize(TextUtils.TruncateAt.END);
        h.title.setPadding(Ui.dp(context, 2), Ui.dp(context, 4),
                Ui.dp(context, 2), 0);
        h.title.setMinLines(2);
        card.addView(h.title);
        Ui.focusFx(card, 1.08f, null);
        // The position is read at click time rather than captured at bind, so clicks stay correct
        // after items move. A negative position, as during removal, is ignored.
        card.setOnClickListener(v -> { int p = h.getBindingAdapterPosition(); if (p >= 0) click.on(p); });
        card.setOnLongClickListener(v -> {
            int p = h.getBindingAdapterPosition();
            // Returning false when there is no long-click handler lets the event fall through
            // unconsumed.
            if (p >= 0 && longClick != null) { longClick.on(p); return true; }
            return false;
        });
        return h;
    }

    /**
     * Every view is reset on each bind because holders are recycled. Skipping a reset would show a
     * previous item's star, badge, progress or image.
     */
    @Override public void onBindViewHolder(VH h, int pos) {
        Repo.E e = items.get(pos);
        h.title.setText(e.name);
        h.star.setVisibility(favs.contains(e.sid) ? View.VISIBLE : View.GONE);
        h.rating.setVisibility(e.rating > 0 ? View.VISIBLE : View.GONE);
        // The text is set even while hidden, with one decimal and US formatting, so 8.44 shows as
        // "★ 8.4".
        h.rating.setText(String.format(Locale.US, "\u2605 %.1f", e.rating));
        Integer percent = progress.get(e.sid);
        h.prog.setVisibility(percent != null && percent > 0 ? View.VISIBLE : View.GONE);
        // When percent is null the bar keeps its old value but stays hidden, so stale progress
        // never shows.
        if (percent != null) h.prog.setProgress(percent);
        // Glide decodes at w by w*3/2, the same 2:3 shape as the image view.
        int w = cardW - Ui.dp(context, 10);
        // With lowData on, or with no logo, no network load is made and a placeholder icon is
        // shown instead.
        if (e.logo != null && !App.prefs(context).getBoolean("lowData", false)) {
            // The scale type is reset here because the other branch may have left CENTER_INSIDE on
            // this recycled view.
            h.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(context).load(e.logo).override(w, w * 3 / 2).centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    // Never show the broken-image glyph; keep the themed icon instead.
                    .error(new Icon(e.kind == 2 ? 3 : 2, 0x55FFFFFF))
                    .into(h.img);
        } else {
            // Clearing cancels any pending request on this recycled view, so a late load for an
            // earlier item cannot overwrite the icon. CENTER_INSIDE keeps the icon from being
            // cropped.
            Glide.with(context).clear(h.img);
            h.img.setImageDrawable(new Icon(e.kind == 2
                    ? 3 : 2, 0x55FFFFFF));
            h.img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    @Override public int getItemCount() { return items.size(); }

    static class VH extends RecyclerView.ViewHolder {
        ImageView img, star;
        TextView title, rating;
        ProgressBar prog;
        VH(View v) { super(v); }
    }
}
