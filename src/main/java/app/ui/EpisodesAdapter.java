/*
 * Builds the episodes screen's lists straight from the activity's state. Counts and binding read
 * activity.seasons and showData.episodes, which maps a season key to its episode list, so a change
 * to selectedSeason or those collections shows only after a rebind. Views are built in code, and
 * card holders keep direct references to their parts, so binding only sets values. Clicks go to
 * RowClickListener. Season rows also report focus to FocusChangeHandler, which schedules a season
 * switch.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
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

import app.iptv.XtreamParser;

import com.pelmefen.app.DetailActivity;
import com.pelmefen.app.EpisodesActivity;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

/**
 * Adapter for the episode cards (mode 0) and the season list (any other mode).
 */
public final class EpisodesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Fixed per adapter; every method branches on it, with 0 for episode cards and any other value
     * for season rows.
     */
    public final int mode;
    public final EpisodesActivity activity;

	public EpisodesAdapter(EpisodesActivity activity, int mode) {
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	public final int getItemCount() {
        switch (mode) {
        case 0:
        	{EpisodesActivity activity = this.activity;
            // The selected season may have no entry in the map. The count is then 0, so nothing is
            // bound for it.
            List episodes = (List) activity.showData.episodes.get(activity.selectedSeason);
            return episodes == null ? 0 : episodes.size();}
        default:
            return activity.seasons.size();
        }
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final EpisodesActivity activity = this.activity;
        switch (mode) {
        case 0:
        	{LinearLayout root = new LinearLayout(activity);
            root.setPadding(UiUtils.dpToPx(activity, 10), UiUtils.dpToPx(activity, 10),  UiUtils.dpToPx(activity, 12), UiUtils.dpToPx(activity, 10));
            root.setFocusable(true); root.setClickable(true);
            
            // Corner radius shared by the state backgrounds below.
            float r = UiUtils.dpToPx(activity, 12);
            StateListDrawable background = new StateListDrawable();

            GradientDrawable focusBg = UiUtils.roundedBackground(r, 0xFF3A1C5C);
            focusBg.setStroke(UiUtils.dpToPx(activity, 3), Color.WHITE);
            // StateListDrawable uses the first state that matches, so focus wins over pressed, and
            // the empty state set last is the fallback.
            background.addState(new int[]{android.R.attr.state_focused}, focusBg);
            background.addState(new int[]{android.R.attr.state_pressed},
                    UiUtils.roundedBackground(r, 0xFF3A1C5C));
            background.addState(new int[]{}, UiUtils.roundedBackground(r, 0x16FFFFFF));          // translucent glass
            root.setBackground(background);
            final CardViewHolder holder = new CardViewHolder(root);
            // Poster is a fixed 16:9 box.
            int imgW = activity.tvLayout ? 176 : 150, imgH = imgW * 9 / 16;
            // The poster box is fixed at 16:9 with integer division. With the TV layout it is
            // 176×99 dp, because 176*9/16 = 99; otherwise it is 150×84 dp, because 150*9/16 =
            // 84.375 truncates to 84.
            FrameLayout posterFrame = new FrameLayout(activity);
            posterFrame.setBackground(UiUtils.roundedBackground(UiUtils.dpToPx(activity, 8), 0xFF2A1E3A));
            // Clipping to the background outline makes the image and overlays follow the 8dp
            // rounded corners.
            posterFrame.setClipToOutline(true);
            posterFrame.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            holder.poster = new ImageView(activity);
            holder.poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
            posterFrame.addView(holder.poster, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            ImageView playIcon = UiUtils.createIcon(activity, 13, 0xDDFFFFFF);
            posterFrame.addView(playIcon, new FrameLayout.LayoutParams(UiUtils.dpToPx(activity, 26), UiUtils.dpToPx(activity, 26), Gravity.CENTER));

            // Despite its name, titleView is the episode-number badge drawn in the poster's
            // top-left corner; the episode title goes into yearView.
            holder.titleView = UiUtils.createTextView(activity, "", 11f, Color.WHITE, true); 
            holder.titleView.setBackground( 
            		UiUtils.roundedBackground(UiUtils.dpToPx(activity, 4), 0xCC000000)); 
            holder.titleView.setPadding(UiUtils.dpToPx(activity, 6),  UiUtils.dpToPx(activity, 1), UiUtils.dpToPx(activity, 6),  UiUtils.dpToPx(activity, 1)); 
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START); 
            badgeParams.setMargins(UiUtils.dpToPx(activity, 6),  UiUtils.dpToPx(activity, 6), 0, 0); 
            posterFrame.addView(holder.titleView, badgeParams);

    		// Watched / in-progress: thin bar on the poster's bottom edge
            LinearLayout progressBar = new LinearLayout(activity);
            // footer is the filled part of the thin progress bar and divider is the rest. Binding
            // sets their weights to progFrac and 1 - progFrac.
            holder.footer = new View(activity); holder.footer.setBackgroundColor(0xFFE91E63);
            holder.divider = new View(activity);
            // Zero widths make the two views split the bar purely by weight.
            progressBar.addView(holder.footer, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0f));
            progressBar.addView(holder.divider, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            posterFrame.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,  UiUtils.dpToPx(activity, 4), Gravity.BOTTOM));

            LinearLayout.LayoutParams posterLp = new LinearLayout.LayoutParams(UiUtils.dpToPx(activity, imgW), UiUtils.dpToPx(activity, imgH));
            posterLp.setMargins(0, UiUtils.dpToPx(activity, 2), UiUtils.dpToPx(activity, 14), 0);
            root.addView(posterFrame, posterLp);

            LinearLayout infoCol = new LinearLayout(activity);
            infoCol.setOrientation(LinearLayout.VERTICAL);

            // The info column holds yearView for the episode title, ratingView for runtime and
            // watched state, and genreView for the plot.
            holder.yearView = UiUtils.createTextView(activity, "", activity.tvLayout ? 17f : 15.5f, Color.WHITE, true);
            holder.yearView.setSingleLine(false);
            holder.ratingView = UiUtils.createTextView(activity, "", activity.tvLayout ? 13.5f : 12.5f, 0xFFFFCC80, false);
            holder.ratingView.setPadding(0, UiUtils.dpToPx(activity, 2), 0, UiUtils.dpToPx(activity, 2));
            holder.genreView = UiUtils.createTextView(activity, "", activity.tvLayout ? 14f : 13f, 0xCCFFFFFF, false);
            holder.genreView.setMaxLines(3);
            holder.genreView.setEllipsize(TextUtils.TruncateAt.END);
            holder.genreView.setLineSpacing(0f, 1.1f);

            infoCol.addView(holder.yearView);
            infoCol.addView(holder.ratingView);
            infoCol.addView(holder.genreView);
            // Zero width with weight 1 gives the column all the width left after the poster.
            root.addView(infoCol, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            ViewGroup.MarginLayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            lp.setMargins(UiUtils.dpToPx(activity, 4), UiUtils.dpToPx(activity, 5), UiUtils.dpToPx(activity, 6), UiUtils.dpToPx(activity, 5));
            root.setLayoutParams(lp);

            // Kind 3 is the card variant; season rows use kind 4 below.
            root.setOnClickListener(new RowClickListener(this, holder, 3));
            UiUtils.applyFocusScale(root, 1.01f, null);
            return holder;}
        default:
        	{LinearLayout item = new LinearLayout(activity);
            item.setOrientation(LinearLayout.VERTICAL); item.setPadding(UiUtils.dpToPx(activity, 14), UiUtils.dpToPx(activity, 9),  UiUtils.dpToPx(activity, 10), UiUtils.dpToPx(activity, 9));
            item.setFocusable(true); item.setClickable(true);

            float r = UiUtils.dpToPx(activity, 12);
            StateListDrawable background = new StateListDrawable();
            // Focused and pressed share one gradient with a white stroke.
            GradientDrawable focus = UiUtils.createGradient(0xFFE91E63, 0xFFFF7A18, r, GradientDrawable.Orientation.LEFT_RIGHT);
            focus.setStroke(UiUtils.dpToPx(activity, 2), Color.WHITE);
            background.addState(new int[]{android.R.attr.state_focused}, focus);
            background.addState(new int[]{android.R.attr.state_pressed}, focus);
            
            GradientDrawable gradient = UiUtils.createGradient(0xFF7B1FA2, 0xFFAB47BC, r, GradientDrawable.Orientation.LEFT_RIGHT);
            
            // The activated look is the purple gradient with a second layer on top: a 4dp-wide
            // strip inset 8dp from the top and bottom.
            Drawable[] layers = {gradient, UiUtils.roundedBackground(UiUtils.dpToPx(activity, 2), 0xFFE91E63)};
            LayerDrawable activatedLayers = new LayerDrawable(layers);
            activatedLayers.setLayerInset(1, 0,  UiUtils.dpToPx(activity, 8), 0, UiUtils.dpToPx(activity, 8)); 
            activatedLayers.setLayerWidth(1,  UiUtils.dpToPx(activity, 4));
            // Binding sets activated on the selected season's row, so that row stays marked even
            // without focus.
            background.addState(new int[]{android.R.attr.state_activated}, activatedLayers); 
            // Added last as the fallback, leaving idle rows transparent.
            background.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
            item.setBackground(background);

            TextView titleView = UiUtils.createTextView(activity, "", activity.tvLayout ? 18f : 16.5f, Color.WHITE, true);
            TextView subtitleView = UiUtils.createTextView(activity, "", activity.tvLayout ? 13.5f : 12.5f, 0xBBFFFFFF, false);
            // Binding reaches these two views by child index 0 and 1, so this order must stay.
            item.addView(titleView); item.addView(subtitleView);

            ViewGroup.MarginLayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            lp.setMargins(UiUtils.dpToPx(activity, 2), UiUtils.dpToPx(activity, 3), UiUtils.dpToPx(activity, 2), UiUtils.dpToPx(activity, 3));
            item.setLayoutParams(lp);

            final PlainViewHolder holder = new PlainViewHolder(item);
            item.setOnClickListener(new RowClickListener(this, holder, 4));
            // Besides scaling, focus here drives season switching: FocusChangeHandler kind 0
            // schedules the focused season after a delay.
            UiUtils.applyFocusScale(item, 1.02f, new FocusChangeHandler(this, holder, 0));
            return holder;}
        }
	}

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        final EpisodesActivity activity = this.activity;
        switch (mode) {
        case 0:
        	{CardViewHolder card = (CardViewHolder) holder;
            // RecyclerView binds only positions below getItemCount, so this list exists whenever a
            // card is bound.
            JsonObject ep = (JsonObject) ((List) activity.showData.episodes.get(activity.selectedSeason)).get(pos);
            JsonObject info = EpisodesActivity.episodeInfo(ep);

            String epNum = DetailActivity.stringField(ep, "episode_num");
            // A missing episode number falls back to the 1-based position. For example, position 0
            // gives the badge "E1".
            if (epNum.isEmpty()) epNum = String.valueOf(pos + 1);
            card.titleView.setText("E" + epNum);
            String epTitle = DetailActivity.stringField(ep, "title");
            // An empty title shows "Episode N" using the same number.
            card.yearView.setText(epTitle.isEmpty() ? "Episode " + epNum : epTitle);

            String runtime = DetailActivity.stringField(info, "duration");
            String seenLabel = ""; float progFrac = 0f;
            // Stored resume state: {position, duration}
            long[] resume = activity.appSession.getHistoryPosition(3, activity.showData.playlistId,
                    XtreamParser.parseLongOrZero(DetailActivity.stringField(ep, "id")));
            // Requiring resume[1] > 0 keeps the division below from dividing by zero.
            if (resume != null && resume[1] > 0) {
                // Example with dur 2400000. A pos2 of 2370000 or more marks the episode watched
                // with a full bar. A pos2 of 600000 gives 0.25, shown as "25% watched". A pos2 of
                // 11000 rounds to 0%, but Math.max lifts the label to 1%. A pos2 of 10000 or less
                // shows nothing.
                long pos2 = resume[0], dur = resume[1];
                if (pos2 >= dur - 30000) { seenLabel = "✓ watched"; progFrac = 1f; }
                else if (pos2 > 10000)  { progFrac = Math.min(1f, (float) pos2/dur);
                    seenLabel = Math.max(1, Math.round(progFrac*100)) + "% watched"; }
            }
            // The runtime R and watched label L join as "R  ·  L"; if either is empty, the other
            // shows alone.
            card.ratingView.setText(runtime.isEmpty() ? seenLabel
                    : seenLabel.isEmpty() ? runtime : runtime + "  ·  " + seenLabel);
            // Hidden when both parts are empty, so no blank line takes space.
            card.ratingView.setVisibility(card.ratingView.getText().length() == 0 ? View.GONE : View.VISIBLE);

            ((LinearLayout.LayoutParams) card.footer.getLayoutParams()).weight  = progFrac;
            ((LinearLayout.LayoutParams) card.divider.getLayoutParams()).weight = 1f - progFrac;
            // Weights changed on existing LayoutParams apply only after requestLayout. They are
            // set on every bind, so a recycled card with no resume data goes back to an empty bar.
            card.footer.requestLayout();

            String desc = DetailActivity.stringField(info, "plot");
            // The plot falls back to the description field; if both are empty, the view is hidden.
            if (desc.isEmpty()) desc = DetailActivity.stringField(info, "description");
            card.genreView.setText(desc);
            card.genreView.setVisibility(desc.isEmpty() ? View.GONE : View.VISIBLE);

            // The image is chosen in this order: the episode's own image, then cover_big, then the
            // show's logo.
            String image = DetailActivity.stringField(info, "movie_image");
            if (image.isEmpty()) image = DetailActivity.stringField(info, "cover_big");
            if (image.isEmpty() && activity.showData.item.logoUrl != null) image = activity.showData.item.logoUrl;
            // Clearing Glide's request keeps a recycled card from showing a previous episode's
            // poster when a late load finishes.
            if (image.isEmpty()) {
                Glide.with(activity.getApplicationContext())
                        .clear(card.poster);
                card.poster.setImageDrawable(null);
            } else {
                Glide.with(activity.getApplicationContext()).load(image)
                        .centerCrop().into(card.poster);
            }
            break;}
        default:
        	{String season = activity.seasons.get(pos);
        	LinearLayout item = (LinearLayout) holder.itemView;
            // Unlike the count in getItemCount(), this does not check for a missing season list.
            List episodes = (List) activity.showData.episodes.get(season);
            // A min of 0 means no year has been found yet. Only 19xx and 20xx years are accepted,
            // so 0 is never a real year.
            int min = 0, max = 0;
            for (Object entry : episodes) {
                JsonObject ep = (JsonObject) entry;
                JsonObject info = EpisodesActivity.episodeInfo(ep);
                String date = DetailActivity.stringField(info, "releasedate");
                if (date.isEmpty()) date = DetailActivity.stringField(info, "release_date");
                if (date.isEmpty()) date = DetailActivity.stringField(info, "air_date");
                // The "added" field is used only when it is exactly four characters, which the
                // pattern below then treats as a bare year.
                if (date.isEmpty() && DetailActivity.stringField(ep, "added").length() == 4)
                    date = DetailActivity.stringField(ep, "added");
                // Only the first four characters are checked, so "2019-05-01" yields 2019, while a
                // value starting any other way is skipped.
                if (date.length() >= 4 && date.substring(0, 4).matches("(19|20)\\d\\d")) {
                    int year = Integer.parseInt(date.substring(0, 4));
                    min = (min == 0) ? year : Math.min(min, year);
                    max = Math.max(max, year);
                }
            }
            // Examples: 2008 and 2011 give "2008–11", 1999 and 2005 give "1999–05", a single year
            // gives just that year, and no year gives an empty string and no separator.
            String years = min == 0 ? "" : min == max ? min + "" :
                    min + "–" + String.format(Locale.US, "%02d", max % 100);
            ((TextView) item.getChildAt(0)).setText(EpisodesActivity.seasonTitle(season));
            ((TextView) item.getChildAt(1)).setText(
                    EpisodesActivity.episodeCountLabel(episodes.size()) + (years.isEmpty() ? "" : " · " + years));
            // Activated selects the highlight background built for season rows.
            item.setActivated(season.equals(activity.selectedSeason));
            break;}
        }
	}
}
