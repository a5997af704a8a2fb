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
     * Mode 0 builds episode cards; any other mode builds season rows. The constructor fixes the
     * mode, so one instance never mixes the two.
     */
    public final int mode;
    public final EpisodesActivity activity;

	public EpisodesAdapter(EpisodesActivity activity, int mode) {
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	public final int getItemCount() {
        // Mode 0 counts the selected season's episodes; other modes count the seasons.
        switch (mode) {
        case 0:
        	{EpisodesActivity activity = this.activity;
            // A selected season with no entry in the map gives zero rows instead of a crash.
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
            
            float r = UiUtils.dpToPx(activity, 12);
            // A StateListDrawable uses the first state that matches, so focused must come before
            // pressed. The empty state set must be last because it matches every state.
            StateListDrawable sel = new StateListDrawable();

            GradientDrawable focusBg = UiUtils.roundedBackground(r, 0xFF3A1C5C);
            focusBg.setStroke(UiUtils.dpToPx(activity, 3), Color.WHITE);
            sel.addState(new int[]{android.R.attr.state_focused}, focusBg);
            sel.addState(new int[]{android.R.attr.state_pressed},
                    UiUtils.roundedBackground(r, 0xFF3A1C5C));
            sel.addState(new int[]{}, UiUtils.roundedBackground(r, 0x16FFFFFF));          // translucent glass
            root.setBackground(sel);
            final CardViewHolder h = new CardViewHolder(root);
            // Poster is a fixed 16:9 box.
            int imgW = activity.tvLayout ? 176 : 150, imgH = imgW * 9 / 16;
            FrameLayout posterFrame = new FrameLayout(activity);
            posterFrame.setBackground(UiUtils.roundedBackground(UiUtils.dpToPx(activity, 8), 0xFF2A1E3A));
            // The outline comes from the rounded background, so the cropped poster is clipped to
            // the same 8 dp corners.
            posterFrame.setClipToOutline(true);
            posterFrame.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            h.poster = new ImageView(activity);
            h.poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
            posterFrame.addView(h.poster, new FrameLayout.LayoutParams(-1, -1));

            // The icon is added after the poster, so it draws above the image.
            ImageView ph = UiUtils.createIcon(activity, 13, 0xDDFFFFFF);
            posterFrame.addView(ph, new FrameLayout.LayoutParams(UiUtils.dpToPx(activity, 26), UiUtils.dpToPx(activity, 26), Gravity.CENTER));

            h.titleView = UiUtils.createTextView(activity, "", 11f, Color.WHITE, true); 
            h.titleView.setBackground( 
            		UiUtils.roundedBackground(UiUtils.dpToPx(activity, 4), 0xCC000000)); 
            h.titleView.setPadding(UiUtils.dpToPx(activity, 6),  UiUtils.dpToPx(activity, 1), UiUtils.dpToPx(activity, 6),  UiUtils.dpToPx(activity, 1)); 
            FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.START); 
            tlp.setMargins(UiUtils.dpToPx(activity, 6),  UiUtils.dpToPx(activity, 6), 0, 0); 
            posterFrame.addView(h.titleView, tlp);

    		// Watched / in-progress: thin bar on the poster's bottom edge
            LinearLayout prog = new LinearLayout(activity);
            h.footer = new View(activity); h.footer.setBackgroundColor(0xFFE91E63);
            h.divider = new View(activity);
            // Both widths are 0, so the weights alone split the bar. The bound code sets them to
            // progFrac and 1 - progFrac.
            prog.addView(h.footer, new LinearLayout.LayoutParams(0, -1, 0f));
            prog.addView(h.divider, new LinearLayout.LayoutParams(0, -1, 1f));
            posterFrame.addView(prog, new FrameLayout.LayoutParams(-1,  UiUtils.dpToPx(activity, 4), Gravity.BOTTOM));

            LinearLayout.LayoutParams posterLp = new LinearLayout.LayoutParams(UiUtils.dpToPx(activity, imgW), UiUtils.dpToPx(activity, imgH));
            posterLp.setMargins(0, UiUtils.dpToPx(activity, 2), UiUtils.dpToPx(activity, 14), 0);
            root.addView(posterFrame, posterLp);

            LinearLayout infoCol = new LinearLayout(activity);
            infoCol.setOrientation(LinearLayout.VERTICAL);

            h.yearView = UiUtils.createTextView(activity, "", activity.tvLayout ? 17f : 15.5f, Color.WHITE, true);
            h.yearView.setSingleLine(false);
            h.ratingView = UiUtils.createTextView(activity, "", activity.tvLayout ? 13.5f : 12.5f, 0xFFFFCC80, false);
            h.ratingView.setPadding(0, UiUtils.dpToPx(activity, 2), 0, UiUtils.dpToPx(activity, 2));
            h.genreView = UiUtils.createTextView(activity, "", activity.tvLayout ? 14f : 13f, 0xCCFFFFFF, false);
            h.genreView.setMaxLines(3);
            h.genreView.setEllipsize(TextUtils.TruncateAt.END);
            h.genreView.setLineSpacing(0f, 1.1f);

            infoCol.addView(h.yearView);
            infoCol.addView(h.ratingView);
            infoCol.addView(h.genreView);
            // Width 0 with weight 1 gives the text column whatever width the poster leaves.
            root.addView(infoCol, new LinearLayout.LayoutParams(0, -2, 1));

            ViewGroup.MarginLayoutParams lp = new RecyclerView.LayoutParams(-1, -2);
            lp.setMargins(UiUtils.dpToPx(activity, 4), UiUtils.dpToPx(activity, 5), UiUtils.dpToPx(activity, 6), UiUtils.dpToPx(activity, 5));
            root.setLayoutParams(lp);

            root.setOnClickListener(new ActionClickListener2(this, h, 3));
            UiUtils.applyFocusScale(root, 1.01f, null);
            return h;}
        default:
        	{LinearLayout item = new LinearLayout(activity);
            item.setOrientation(LinearLayout.VERTICAL); item.setPadding(UiUtils.dpToPx(activity, 14), UiUtils.dpToPx(activity, 9),  UiUtils.dpToPx(activity, 10), UiUtils.dpToPx(activity, 9));
            item.setFocusable(true); item.setClickable(true);

            float r = UiUtils.dpToPx(activity, 12);
            StateListDrawable sel = new StateListDrawable();
            GradientDrawable focus = UiUtils.createGradient(0xFFE91E63, 0xFFFF7A18, r, GradientDrawable.Orientation.LEFT_RIGHT);
            focus.setStroke(UiUtils.dpToPx(activity, 2), Color.WHITE);
            sel.addState(new int[]{android.R.attr.state_focused}, focus);
            // Pressed reuses the focused drawable, so both states look the same.
            sel.addState(new int[]{android.R.attr.state_pressed}, focus);
            
            GradientDrawable gbar = UiUtils.createGradient(0xFF7B1FA2, 0xFFAB47BC, r, GradientDrawable.Orientation.LEFT_RIGHT);
            
            // Layer 1 is a 4 dp accent strip inset 8 dp top and bottom, drawn over the purple
            // gradient. It shows only while the row is activated, which marks the selected season.
            Drawable[] layers = {gbar, UiUtils.roundedBackground(UiUtils.dpToPx(activity, 2), 0xFFE91E63)};
            LayerDrawable ld = new LayerDrawable(layers);
            ld.setLayerInset(1, 0,  UiUtils.dpToPx(activity, 8), 0, UiUtils.dpToPx(activity, 8)); 
            ld.setLayerWidth(1,  UiUtils.dpToPx(activity, 4));
            sel.addState(new int[]{android.R.attr.state_activated}, ld); 
            sel.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
            item.setBackground(sel);

            TextView t = UiUtils.createTextView(activity, "", activity.tvLayout ? 18f : 16.5f, Color.WHITE, true);
            TextView s = UiUtils.createTextView(activity, "", activity.tvLayout ? 13.5f : 12.5f, 0xBBFFFFFF, false);
            item.addView(t); item.addView(s);

            ViewGroup.MarginLayoutParams lp = new RecyclerView.LayoutParams(-1, -2);
            lp.setMargins(UiUtils.dpToPx(activity, 2), UiUtils.dpToPx(activity, 3), UiUtils.dpToPx(activity, 2), UiUtils.dpToPx(activity, 3));
            item.setLayoutParams(lp);

            final LoadErrorListener h = new LoadErrorListener(item);
            item.setOnClickListener(new ActionClickListener2(this, h, 4));
            // The focus handler switches the season on focus, not only on click.
            UiUtils.applyFocusScale(item, 1.02f, new FocusChangeHandler(this, h, 0));
            return h;}
        }
	}

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        final EpisodesActivity activity = this.activity;
        switch (mode) {
        case 0:
        	{CardViewHolder h = (CardViewHolder) holder;
            // Assumes the selected season's list exists. If it were missing, the count would be 0
            // and this method would not be called.
            JsonObject ep = (JsonObject) ((List) activity.showData.episodes.get(activity.selectedSeason)).get(pos);
            JsonObject info = EpisodesActivity.episodeInfo(ep);

            String epNum = DetailActivity.stringField(ep, "episode_num");
            // When episode_num is missing, the 1-based position is used. Position 0 shows "E1".
            if (epNum.isEmpty()) epNum = String.valueOf(pos + 1);
            h.titleView.setText("E" + epNum);
            String epTitle = DetailActivity.stringField(ep, "title");
            h.yearView.setText(epTitle.isEmpty() ? "Episode " + epNum : epTitle);

            String runtime = DetailActivity.stringField(info, "duration");
            String seenLabel = ""; float progFrac = 0f;
            // Stored resume state: {position, duration}
            long[] rp = activity.appSession.getHistoryPosition(3, activity.showData.userId,
                    XtreamParser.parseLongOrZero(DetailActivity.stringField(ep, "id")));
            // Requiring rp[1] > 0 keeps the division below from dividing by zero.
            if (rp != null && rp[1] > 0) {
                long pos2 = rp[0], dur = rp[1];
                // Worked example: dur 1,200,000 and pos 1,170,000 or more counts as watched. A
                // position of 10000 or less shows no label and an empty bar.
                if (pos2 >= dur - 30000) { seenLabel = "✓ watched"; progFrac = 1f; }
                else if (pos2 > 10000)  { progFrac = Math.min(1f, (float) pos2/dur);
                    // The max(1, ...) keeps a small fraction from reading "0% watched". Example:
                    // 11,000 of 3,000,000 is 0.37%, which is shown as 1%.
                    seenLabel = Math.max(1, Math.round(progFrac*100)) + "% watched"; }
            }
            // The separator appears only when both runtime and label are present.
            h.ratingView.setText(runtime.isEmpty() ? seenLabel
                    : seenLabel.isEmpty() ? runtime : runtime + "  ·  " + seenLabel);
            h.ratingView.setVisibility(h.ratingView.getText().length() == 0 ? View.GONE : View.VISIBLE);

            ((LinearLayout.LayoutParams) h.footer.getLayoutParams()).weight  = progFrac;
            ((LinearLayout.LayoutParams) h.divider.getLayoutParams()).weight = 1f - progFrac;
            // Changing the weights does not trigger a new measure by itself. Every bind sets both
            // weights, so a recycled card does not keep the old bar.
            h.footer.requestLayout();

            String desc = DetailActivity.stringField(info, "plot");
            if (desc.isEmpty()) desc = DetailActivity.stringField(info, "description");
            h.genreView.setText(desc);
            h.genreView.setVisibility(desc.isEmpty() ? View.GONE : View.VISIBLE);

            String image = DetailActivity.stringField(info, "movie_image");
            if (image.isEmpty()) image = DetailActivity.stringField(info, "cover_big");
            // The show's cover is the last fallback after the episode's own images.
            if (image.isEmpty() && activity.showData.item.logoUrl != null) image = activity.showData.item.logoUrl;
            // With no image, the poster is emptied so a recycled card does not keep the previous
            // episode's picture.
            if (image.isEmpty()) {
                Glide.with(activity.getApplicationContext())
                        .clear(h.poster);
                h.poster.setImageDrawable(null);
            } else {
                Glide.with(activity.getApplicationContext()).load(image)
                        .centerCrop().into(h.poster);
            }
            break;}
        default:
        	{String season = activity.seasons.get(pos);
        	LinearLayout item = (LinearLayout) holder.itemView;
            // Unlike the count in getItemCount(), this does not check for a missing season list.
            List eps = (List) activity.showData.episodes.get(season);
            int min = 0, max = 0;
            for (Object entry : eps) {
                JsonObject ep = (JsonObject) entry;
                JsonObject info = EpisodesActivity.episodeInfo(ep);
                String rd = DetailActivity.stringField(info, "releasedate");
                if (rd.isEmpty()) rd = DetailActivity.stringField(info, "release_date");
                if (rd.isEmpty()) rd = DetailActivity.stringField(info, "air_date");
                // "added" counts only when it is exactly four characters long.
                if (rd.isEmpty() && DetailActivity.stringField(ep, "added").length() == 4)
                    rd = DetailActivity.stringField(ep, "added");
                // Only years from 1900 to 2099 are taken. Any other leading text is ignored.
                if (rd.length() >= 4 && rd.substring(0, 4).matches("(19|20)\\d\\d")) {
                    int y = Integer.parseInt(rd.substring(0, 4));
                    // A min of 0 means no year has been found yet.
                    min = (min == 0) ? y : Math.min(min, y);
                    max = Math.max(max, y);
                }
            }
            // Worked example: 2019 and 2021 give "2019–21", a single year gives "2019", and no
            // year gives "".
            String yr = min == 0 ? "" : min == max ? min + "" :
                    min + "–" + String.format(Locale.US, "%02d", max % 100);
            ((TextView) item.getChildAt(0)).setText(EpisodesActivity.seasonTitle(season));
            ((TextView) item.getChildAt(1)).setText(
                    EpisodesActivity.episodeCountLabel(eps.size()) + (yr.isEmpty() ? "" : " · " + yr));
            // Activation selects the accent-strip background for the current season.
            item.setActivated(season.equals(activity.selectedSeason));
            break;}
        }
	}
}
