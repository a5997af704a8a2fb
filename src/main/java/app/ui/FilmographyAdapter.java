/*
 * Binds a horizontal strip of poster cards for an actor's titles, reading each row from the
 * activity's parallel match lists. onCreateViewHolder builds a card as a vertical container
 * holding a poster frame (title overlay, image and series badge), a name line, a type and year
 * line and a status line. onBindViewHolder finds these by child index, so the two methods must
 * keep the same child order. For grouped titles, the status line lists the distinct name prefixes
 * of the group's channels.
 */
package app.ui;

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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelmefen.app.ActorActivity;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;

/**
 * Rows come from parallel lists in the activity, read at the same position. matchItems sets
 * the count, so the other lists must be at least as long and in the same order.
 */
public final class FilmographyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final ActorActivity activity;
    /**
     * Card width in dp; the poster height is derived from it at a 2:3 ratio.
     */
    public final int itemWidthDp;

    public FilmographyAdapter(ActorActivity activity, int itemWidthDp) {
        super();
        this.activity = activity;
        this.itemWidthDp = itemWidthDp;
    }

    @Override
    public final int getItemCount() {
        return activity.matchItems.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ActorActivity act = this.activity;
        StreamItem item = (StreamItem) act.matchItems.get(position);
        // Kind 2 is shown as a series; any other value is shown as a movie.
        int type = (Integer) act.matchKinds.get(position);
        LinearLayout root = (LinearLayout) holder.itemView;
        FrameLayout poster = (FrameLayout) root.getChildAt(0);
        String name = (String) act.matchTitles.get(position);
        ((TextView) poster.getChildAt(0)).setText(name);
        ImageView img = (ImageView) poster.getChildAt(1);
        if (item.logoUrl == null || item.logoUrl.isEmpty()) {
            // Clearing cancels any load still pending for a recycled view, so an earlier row's
            // poster can't arrive later and overwrite this one.
            Glide.with(act.getApplicationContext()).clear(img);
            img.setImageDrawable(null);
        } else {
            Glide.with(act.getApplicationContext())
                    .load(item.logoUrl).centerCrop().into(img);
        }
        // The badge is shown only for type 2.
        poster.getChildAt(2).setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        ((TextView) root.getChildAt(1)).setText(name);
        int year = item.year;
        if (year <= 0) {
            // When the item carries no year, one is parsed from its name; if that also fails, the
            // year is simply left out.
            year = StreamFinder.parseYear(item.name);
        }
        // For example kind 2 with year 2019 gives "Series · 2019", and kind 0 with no year gives
        // just "Movie".
        String typeYear = (type == 2 ? "Series" : "Movie")
                + (year > 0 ? " \u00b7 " + year : "");
        String genres = "";
        int total = (Integer) act.matchCounts.get(position);
        // Labels are built only when the row stands for more than one title and its group really
        // holds at least two items.
        if (total > 1) {
            TitleGroup group = (TitleGroup) act.matchGroups.get(position);
            if (group.items.size() >= 2) {
                LinkedHashSet labels = new LinkedHashSet<>();
                Iterator iterator = StreamFinder.listChannels(group).iterator();
                while (iterator.hasNext()) {
                    StreamItem channel = (StreamItem) iterator.next();
                    String label = "";
                    if (channel.name != null) {
                        String cleaned = StreamFinder.bracketTags.matcher(channel.name).replaceAll(" ").trim();
                        String withoutPrefix = StreamFinder.stripPrefix(cleaned, StreamFinder.codePrefix);
                        // A shorter result means stripPrefix removed a prefix, which becomes this
                        // channel's label.
                        if (withoutPrefix.length() < cleaned.length()) {
                            String prefix = cleaned.substring(0, cleaned.length() - withoutPrefix.length())
                                    .toUpperCase(Locale.ROOT).trim();
                            // Splitting on runs of non-alphanumerics and joining with dashes turns
                            // a removed prefix of "us-en: " into "US-EN"; the outer trim drops the
                            // dash left when the prefix starts with a separator.
                            String[] parts = prefix.split("[^A-Z0-9]+");
                            StringBuilder sb = new StringBuilder();
                            if (parts.length > 0) {
                                sb.append(parts[0]);
                                for (int i = 1; i < parts.length; i++) {
                                    sb.append("-").append(parts[i]);
                                }
                            }
                            label = sb.toString().replaceAll("^-+|-+$", "");
                        }
                    }
                    // Channels without a recognised prefix are grouped under "Other".
                    if (label.isEmpty()) {
                        label = "Other";
                    }
                    // The LinkedHashSet keeps one copy of each label in first-seen order, so three
                    // channels tagged "EN", "FR" and "EN" give "EN · FR".
                    labels.add(label);
                }
                StringBuilder joined = new StringBuilder();
                Iterator labelIterator = labels.iterator();
                if (labelIterator.hasNext()) {
                    while (true) {
                        joined.append((String) labelIterator.next());
                        if (!labelIterator.hasNext()) {
                            break;
                        }
                        joined.append(" \u00b7 ");
                    }
                }
                genres = joined.toString();
            }
        }
        TextView info = (TextView) root.getChildAt(2);
        info.setText(typeYear);
        TextView status = (TextView) root.getChildAt(3);
        status.setText(genres);
        // INVISIBLE rather than GONE keeps the line's space, so cards with and without labels stay
        // the same height.
        status.setVisibility(genres.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        root.setContentDescription(name + (year > 0 ? ", " + year : ""));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ActorActivity act = this.activity;
        LinearLayout container = new LinearLayout(act);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(UiUtils.dpToPx(act, 3.0f), UiUtils.dpToPx(act, 3.0f),
                UiUtils.dpToPx(act, 3.0f), UiUtils.dpToPx(act, 3.0f));
        container.setFocusable(true);
        container.setClickable(true);
        // A StateListDrawable uses the first state that matches, so the empty state set must come
        // last as the fallback; focused and pressed share one highlight.
        StateListDrawable background = new StateListDrawable();
        GradientDrawable focusOverlay = UiUtils.roundedBackground(UiUtils.dpToPx(act, 12.0f), 0x22FFFFFF);
        focusOverlay.setStroke(UiUtils.dpToPx(act, 3.0f), 0xFFFFFFFF);
        background.addState(new int[]{android.R.attr.state_focused}, focusOverlay);
        background.addState(new int[]{android.R.attr.state_pressed}, focusOverlay);
        background.addState(new int[0], new ColorDrawable(0));
        container.setBackground(background);
        FrameLayout posterFrame = new FrameLayout(act);
        posterFrame.setBackground(UiUtils.roundedBackground(UiUtils.dpToPx(act, 10.0f), 0xFF3A1C5C));
        // Clipping to the rounded background outline makes the image follow the frame's rounded
        // corners.
        posterFrame.setClipToOutline(true);
        posterFrame.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        TextView overlay = UiUtils.createTextView(act, "", 14.0f, -1, true);
        overlay.setGravity(Gravity.CENTER);
        overlay.setPadding(UiUtils.dpToPx(act, 6.0f), 0, UiUtils.dpToPx(act, 6.0f), 0);
        posterFrame.addView(overlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        ImageView posterImage = new ImageView(act);
        posterImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        posterFrame.addView(posterImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView seriesBadge = UiUtils.createTextView(act, "SERIES", 10.0f, -1, true);
        seriesBadge.setBackground(UiUtils.roundedBackground(UiUtils.dpToPx(act, 4.0f), 0xFFE91E63));
        seriesBadge.setPadding(UiUtils.dpToPx(act, 6.0f), UiUtils.dpToPx(act, 1.0f),
                UiUtils.dpToPx(act, 6.0f), UiUtils.dpToPx(act, 1.0f));
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        badgeParams.setMargins(0, UiUtils.dpToPx(act, 6.0f), UiUtils.dpToPx(act, 6.0f), 0);
        posterFrame.addView(seriesBadge, badgeParams);
        // Integer maths on the width: 110 dp gives a 165 dp tall poster.
        container.addView(posterFrame, new LinearLayout.LayoutParams(UiUtils.dpToPx(act, this.itemWidthDp),
                UiUtils.dpToPx(act, this.itemWidthDp * 3 / 2)));
        // TV layouts get larger text on all three lines.
        TextView name = UiUtils.createTextView(act, "", act.isTv ? 14.0f : 12.5f, -1, false);
        name.setMaxLines(2);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setPadding(UiUtils.dpToPx(act, 2.0f), UiUtils.dpToPx(act, 4.0f), 0, 0);
        container.addView(name, new LinearLayout.LayoutParams(UiUtils.dpToPx(act, this.itemWidthDp), LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView info = UiUtils.createTextView(act, "", act.isTv ? 12.5f : 11.0f, 0x99FFFFFF, false);
        info.setPadding(UiUtils.dpToPx(act, 2.0f), 0, 0, 0);
        container.addView(info);
        TextView status = UiUtils.createTextView(act, "", act.isTv ? 12.0f : 10.5f, 0xFFFFCC80, false);
        status.setSingleLine(true);
        status.setEllipsize(TextUtils.TruncateAt.END);
        status.setPadding(UiUtils.dpToPx(act, 2.0f), 0, 0, 0);
        container.addView(status, new LinearLayout.LayoutParams(UiUtils.dpToPx(act, this.itemWidthDp), LinearLayout.LayoutParams.WRAP_CONTENT));
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        // Only a trailing margin is set, giving the gap after each card.
        lp.setMargins(0, 0, UiUtils.dpToPx(act, act.isTv ? 12.0f : 8.0f), 0);
        container.setLayoutParams(lp);
        PlainViewHolder holder = new PlainViewHolder(container);
        container.setOnClickListener(new RowClickListener(this, holder, 0));
        UiUtils.applyFocusScale(container, 1.05f, null);
        return holder;
    }
}
