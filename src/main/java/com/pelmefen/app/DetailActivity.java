package com.pelmefen.app;

import app.dispatch.EpisodeLabeler;
import app.iptv.XtreamParser;
import app.ui.ActionClickListener;
import app.ui.ActionClickListener2;
import app.ui.AppState;
import app.ui.CenterCropImageView;
import app.ui.ClippedScrollView;
import app.ui.DetailClickListener;
import app.ui.DetailLongClickListener;
import app.ui.DetailUiUpdater;
import app.ui.FlowLayout;
import app.ui.IconDrawable;
import app.ui.InfoLoader;
import app.ui.ListenerNotifier;
import app.ui.Playlist;
import app.ui.PosterLoader;
import app.ui.RoundOutlineProvider;
import app.ui.ShowData;
import app.ui.StreamCatalog;
import app.ui.StreamItem;
import app.ui.UiUtils;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DetailActivity extends SecureBaseActivity {
	public static final int ZERO_VALUE = 0;
	public int kind;
	public long userId, showId;
	public StreamCatalog catalog;
	public Playlist profile;
	public StreamItem item;
	public ImageView posterView, backdropView;
	public TextView titleView, metaView, overviewView, extraView, moreButton, castLabel, errorView;
	public TextView playButton, resumeButton, trailerButton, favouriteButton;
	public ViewGroup actionRow;
	public LinearLayout seasonSection, seasonRow, castSection, castRow, castGroup;
	public String overrideTitle;
	public String overrideFormat;
	public String savedKey;
	public ArrayList<StreamItem> relatedItems;
	public ArrayList<String> seasonKeys = new ArrayList<>();
	public final LinkedHashMap<String, List<JsonObject>> episodesBySeason = new LinkedHashMap<>();
	public final ArrayList<CenterCropImageView> posterViews = new ArrayList<>();
	public int loadGeneration = 0;
	public boolean compact, landscape, autoplayHandled, compactActions;

	@Override
	public final boolean requiresActivation() { return false; }

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The layout is built once in onCreate from the orientation, so a phone or tablet is
		// rebuilt on rotation to pick the other arrangement; a TV layout does not depend on
		// orientation.
		if (compact) recreate();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		kind     = getIntent().getIntExtra("kind", 1);
		userId   = AppState.getActiveId(this);
		showId   = getIntent().getLongExtra("sid", 0);
		profile  = appSession.getPlaylist(userId);
		catalog  = StreamCatalog.getCached(this, userId, kind);
		item = catalog.index.findItem(showId);
		// Everything after this line relies on item being non-null, so the screen closes before
		// any view is built.
		if (item == null) { finish(); return; }

		// Backdrop
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(0xFF0E0618);
		backdropView = new ImageView(this);
		backdropView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		backdropView.setAlpha(0.45f);
		root.addView(backdropView, new FrameLayout.LayoutParams(-1, -1));
		// Scrim
		View scrim = new View(this);
		scrim.setBackground(UiUtils.createGradient(0xF00E0618, 0x660E0618, 0, GradientDrawable.Orientation.LEFT_RIGHT));
		root.addView(scrim, new FrameLayout.LayoutParams(-1, -1));

		LinearLayout inner = new LinearLayout(this);
		inner.setOrientation(LinearLayout.VERTICAL);

		// Phones and tablets get smaller gutters and a scrolling layout; a TV gets wider gutters.
		compact = !AppState.isTvDevice(this);
		// This holds only on a non-TV device whose configuration is portrait; it selects the
		// stacked arrangement below.
		landscape = compact && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		if (compact) inner.setPadding(UiUtils.dpToPx(this, 18), UiUtils.dpToPx(this, 12), UiUtils.dpToPx(this, 18), UiUtils.dpToPx(this, 8));
		else inner.setPadding(UiUtils.dpToPx(this, 32), UiUtils.dpToPx(this, 22), UiUtils.dpToPx(this, 32), UiUtils.dpToPx(this, 12));
		if (compact) {
			ScrollView scroll = new ScrollView(this);
			scroll.setFillViewport(true);
			scroll.setVerticalScrollBarEnabled(false);
			scroll.addView(inner, new FrameLayout.LayoutParams(-1, -2));
			root.addView(scroll, new FrameLayout.LayoutParams(-1, -1));
		} else {
			root.addView(inner, new FrameLayout.LayoutParams(-1, -1));
		}

		LinearLayout topRow = new LinearLayout(this);
		inner.addView(topRow);

		// Poster
		posterView = new ImageView(this);
		posterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		posterView.setClipToOutline(true);
		posterView.setBackground(UiUtils.roundedBackground(UiUtils.dpToPx(this, 12), 0xFF3A1C5C));
		posterView.setOutlineProvider(new RoundOutlineProvider(0, this));
		boolean series = kind == 2;
		// This applies only to series on a compact layout when landscape is false; it shrinks the
		// buttons and makes Favourite icon-only.
		compactActions = compact && !landscape && series;
		// Height is always 1.5 times the width. For example, a compact movie with landscape false
		// gets 124 by 186 dp, and a TV movie gets 170 by 255 dp.
		int side = compact
				? (series || landscape ? (landscape ? 96 : 96) : 124)
				: (series ? 120 : 170);
		topRow.addView(posterView, new LinearLayout.LayoutParams(
				UiUtils.dpToPx(this, side), UiUtils.dpToPx(this, side * 1.5f)));

		LinearLayout textCol = new LinearLayout(this);
		textCol.setOrientation(LinearLayout.VERTICAL);
		textCol.setPadding(UiUtils.dpToPx(this, compact ? 16 : 24), 0, 0, 0);
		topRow.addView(textCol, new LinearLayout.LayoutParams(0, -2, 1f));

		titleView = UiUtils.createTextView(this, item.name, compact ? (landscape ? 19 : 22) : 28, 0xFFFFFFFF, true);
		if (compact) { titleView.setMaxLines(landscape ? 3 : 2); titleView.setEllipsize(TextUtils.TruncateAt.END); }
		textCol.addView(titleView);

		metaView = UiUtils.createTextView(this, joinMeta(item.year > 0 ? item.year + "" : "", null, item.rating, null), compact ? 13.5f : 15, 0xFFFFCC80, true);
		metaView.setPadding(0, UiUtils.dpToPx(this, 4), 0, UiUtils.dpToPx(this, 8));
		textCol.addView(metaView);

		overviewView = UiUtils.createTextView(this, "Loading details…", 15f, 0xEEFFFFFF, false);
		overviewView.setMaxLines(compact ? (series && !landscape ? 2 : 3) : (series ? 3 : 6));
		overviewView.setEllipsize(TextUtils.TruncateAt.END);
		overviewView.setLineSpacing(0, 1.15f);
		if (compact) overviewView.setTextSize(landscape ? 14 : 14.5f);

		errorView = createRetryView("Couldn't load details", compact ? 13.5f : 15, new DetailUiUpdater(this, 0));
		errorView.setVisibility(View.GONE);

		extraView = UiUtils.createTextView(this, "", compact ? 12.5f : 13, 0xBBFFFFFF, false);
		extraView.setMaxLines(2);
		extraView.setPadding(0, UiUtils.dpToPx(this, compact ? 4 : 6), 0, 0);

		castRow = new LinearLayout(this);
		ClippedScrollView castScroll = new ClippedScrollView(this);
		castScroll.setHorizontalScrollBarEnabled(false);
		castScroll.setClipToPadding(false);
		castScroll.addView(castRow);
		castSection = new LinearLayout(this);
		castSection.setOrientation(LinearLayout.VERTICAL);
		castLabel = UiUtils.createTextView(this, "Cast", compact ? 12.5f : 14, 0x99FFFFFF, false);
		// The "Cast" heading is shown only for series.
		castLabel.setVisibility(series ? View.VISIBLE : View.GONE);
		castLabel.setPadding(0, UiUtils.dpToPx(this, compact ? 4 : 8), 0, 0);
		castSection.addView(castLabel);
		castSection.addView(castScroll);
		castSection.setVisibility(View.GONE);
		castGroup = castSection;

		seasonSection = new LinearLayout(this);
		seasonSection.setGravity(Gravity.CENTER_VERTICAL);
		seasonSection.setPadding(0, UiUtils.dpToPx(this, compact ? 6 : 10), 0, 0);
		seasonSection.setVisibility(View.GONE);
		TextView seasonLabel = UiUtils.createTextView(this, "Seasons", compact ? 12.5f : 14, 0x99FFFFFF, false);
		seasonLabel.setPadding(0, 0, UiUtils.dpToPx(this, 12), 0);
		seasonSection.addView(seasonLabel);
		seasonRow = new LinearLayout(this);
		seasonRow.setPadding(UiUtils.dpToPx(this, 2), UiUtils.dpToPx(this, 4), UiUtils.dpToPx(this, 8), UiUtils.dpToPx(this, 4));
		ClippedScrollView seasonScroll = new ClippedScrollView(this);
		seasonScroll.setHorizontalScrollBarEnabled(false);
		seasonScroll.setClipToPadding(false);
		seasonScroll.addView(seasonRow);
		seasonSection.addView(seasonScroll, new LinearLayout.LayoutParams(0, -2, 1f));

		// actionRow must exist on both branches before the createActionButton calls below, which
		// add each button to it.
		if (!compact) {
			textCol.addView(overviewView);
			textCol.addView(errorView, new LinearLayout.LayoutParams(-2, -2));
			textCol.addView(extraView);
			// On a TV, a movie's cast sits in the text column, while a series gets cast and
			// seasons at full width below the top row.
			if (!series) textCol.addView(castSection);

			actionRow = new LinearLayout(this);
			actionRow.setPadding(0, UiUtils.dpToPx(this, 14), 0, UiUtils.dpToPx(this, 6));
			textCol.addView(actionRow);
			if (series) { inner.addView(castSection); inner.addView(seasonSection); }
		} else {
			moreButton = UiUtils.createTextView(this, "More ▾", 13.5f, 0xFFFF4081, true);
			moreButton.setPadding(0, UiUtils.dpToPx(this, 3), UiUtils.dpToPx(this, 12), UiUtils.dpToPx(this, 3));
			moreButton.setVisibility(View.GONE);
			moreButton.setFocusable(true);
			moreButton.setBackground(UiUtils.createSelector(this));
			moreButton.setOnClickListener(new DetailClickListener(this, 0));
			actionRow = new FlowLayout(this, UiUtils.dpToPx(this, compactActions ? 8 : 10),
					UiUtils.dpToPx(this, 8));
			actionRow.setPadding(0, UiUtils.dpToPx(this, 10), 0, UiUtils.dpToPx(this, 4));
			ViewGroup textTarget = landscape ? inner : textCol;
			// A view can have only one parent, so extraView goes into textCol here and is skipped
			// at the later add; adding it in both places would throw.
			if (landscape) {
				textCol.addView(extraView);
				overviewView.setPadding(0, UiUtils.dpToPx(this, 10), 0, 0);
			}
			textTarget.addView(overviewView);
			textTarget.addView(errorView, new LinearLayout.LayoutParams(-2, -2));
			textTarget.addView(moreButton, new LinearLayout.LayoutParams(-2, -2));
			textTarget.addView(actionRow, new LinearLayout.LayoutParams(-1, -2));
			if (!landscape) textTarget.addView(extraView);
			(series || landscape ? inner : textTarget).addView(castSection);
			if (series) inner.addView(seasonSection);
		}

		// The order of these calls sets the button order in the row.
		playButton = createActionButton(13, 0xFFE91E63, 0xFFFF7A18, "Play");
		resumeButton = createActionButton(33, 0xFF2E7D32, 0xFF66BB6A, "Resume");
		if (series) createActionButton(6, 0xFF6A1B9A, 0xFFAB47BC, "Episodes").setOnClickListener(new DetailClickListener(this, 1));
		trailerButton = createActionButton(2, 0xFFC62828, 0xFFFF5252, "Trailer");
		favouriteButton = createActionButton(4, 0xFFFF8F00, 0xFFFFCA28, "Favourite");
		resumeButton.setVisibility(View.GONE);
		trailerButton.setVisibility(View.GONE);
		if (compactActions) {
			// Collapse Favourite to an icon-only action (see updateFavourite).
			favouriteButton.setCompoundDrawablePadding(0);
			favouriteButton.setPadding(UiUtils.dpToPx(this, 10), 0, 0, 0);
			// createActionButton has already added the button with layout params, so the width can
			// be overridden in place.
			favouriteButton.getLayoutParams().width = UiUtils.dpToPx(this, 40);
		}

		playButton.setOnClickListener(new DetailClickListener(this, 2));
		resumeButton.setOnClickListener(new DetailClickListener(this, 3));
		trailerButton.setOnClickListener(new DetailClickListener(this, 4));
		favouriteButton.setOnClickListener(new DetailClickListener(this, 5));
		// This placeholder stays until showSeasons replaces it with the first episode's label.
		if (series) playButton.setText("Play S1 E1");

		setContentView(root);
		updateFavourite();
		setPendingFocus(playButton);
		// The poster URL feeds both the poster and the dimmed backdrop.
		if (item.logoUrl != null) {
			Glide.with(getApplicationContext()).load(item.logoUrl).centerCrop()
					.into(posterView);
			Glide.with(getApplicationContext()).load(item.logoUrl).centerCrop()
					.into(backdropView);
		}
		// If we came from a category, find the full set of related items
		if (kind == 1 && getIntent().getBooleanExtra("fromCat", false) && UiUtils.channelList != null) {
			// In a locked category every listed item is kept; otherwise locked items are dropped,
			// but the current item is always kept so playEpisode can find its index.
			boolean hiddenCat = catalog.isLockedCategory(UiUtils.lastCategory);
			relatedItems = new ArrayList<>();
			for (StreamItem ri : UiUtils.channelList)
				if (hiddenCat || !catalog.isLockedItem(ri) || ri.id == showId) relatedItems.add(ri);
		}
		updateResume();
		loadDetails();
	}

	public static String formatDuration(long ms) {
		long sec = ms / 1000;
		// Sub-second remainders are dropped. For example, 3,725,000 ms gives "1:02:05" and 125,000
		// ms gives "2:05".
		if (sec >= 3600) return String.format(Locale.US, "%d:%02d:%02d", sec / 3600, (sec / 60) % 60, sec % 60);
		return String.format(Locale.US, "%d:%02d", sec / 60, sec % 60);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Access is checked again on every resume; once the programme may no longer be watched,
		// the screen closes.
		if (item != null && !AppState.canWatchProgramme(catalog, item)) { finish(); return; }
		if (item != null) updateResume();
	}

	@Override
	public final int getSelectedTab() {
		// The kind extra is clamped to 1..2, so 0 maps to 1 and 3 maps to 2.
		return Math.max(1, Math.min(2, getIntent().getIntExtra("kind", 1)));
	}

	public final void autoplayIfRequested() {
		if (!autoplayHandled) {
			Intent intent = getIntent();
			if (intent.getBooleanExtra("autoplay", false)) {
				autoplayHandled = true;
				// autoplayHandled is set before this check, so a series whose episodes are not
				// loaded yet never autoplays on a later call.
				if (kind == 2 && episodesBySeason.isEmpty()) return;
				// Resume is chosen exactly when updateResume made the Resume button visible.
				playEpisode(resumeButton.getVisibility() == View.VISIBLE);
				finish();
			}
		}
	}

	public final void updateFavourite() {
		boolean fav = appSession.isFavorite(kind, userId, showId);
		favouriteButton.setContentDescription(fav ? "Unfavourite" : "Favourite");
		if (!compactActions) { favouriteButton.setText(fav ? "Unfavourite" : "Favourite"); return; }
		favouriteButton.setText("");
		Drawable d = new IconDrawable(fav ? 30 : 4, Color.WHITE);
		d.setBounds(0, 0, UiUtils.dpToPx(this, 20), UiUtils.dpToPx(this, 20));
		favouriteButton.setCompoundDrawables(d, null, null, null);
	}

	public final void updateResume() {
		if (kind == 1) {
			long[] en = appSession.getHistoryPosition(1, userId, showId);
			// Resume is offered only past 10 s of saved progress, where en[0] is in ms; it is
			// hidden otherwise, including when there is no record.
			if (en != null && en[0] > 10000) { resumeButton.setVisibility(View.VISIBLE); resumeButton.setText("Resume " + formatDuration(en[0])); }
			else resumeButton.setVisibility(View.GONE);
		} else {
			String[] ep = findResumeEpisode();
			resumeButton.setVisibility(ep != null ? View.VISIBLE : View.GONE);
			// ep[1] is the episode's index within season ep[0], written as a string by
			// findResumeEpisode.
			if (ep != null) resumeButton.setText("Resume " + episodeLabel(Integer.parseInt(ep[1]), ep[0]));
			updateSeasonSelection();
		}
	}

	public final TextView createActionButton(int icon, int c1, int c2, String label) {
		TextView btn = UiUtils.createButton(this, label, icon, c1, c2);
		if (compact) {
			btn.setTextSize(compactActions ? 13 : 14);
			if (compactActions) {
				btn.setPadding(UiUtils.dpToPx(this, 11), 0, UiUtils.dpToPx(this, 12), 0);
				btn.setCompoundDrawablePadding(UiUtils.dpToPx(this, 6));
			}
			// Compact buttons go into the FlowLayout at 40 dp high with no margin; TV buttons are
			// 48 dp high with a 12 dp right gap.
			actionRow.addView(btn, new ViewGroup.LayoutParams(-2, UiUtils.dpToPx(this, 40)));
			return btn;
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, UiUtils.dpToPx(this, 48));
		lp.setMargins(0, 0, UiUtils.dpToPx(this, 12), 0);
		actionRow.addView(btn, lp);
		return btn;
	}

	public final void loadDetails() {
		if (profile == null || !profile.isXtream()) {
			// Without detail support, an item with a direct source gets an empty overview. A
			// series gets a single synthetic episode in season "1" that carries the show's own id,
			// so Play and Episodes still work.
			overviewView.setText(item.directUrl != null ? "" : "No details available.");
			if (kind == 2) {
				List<JsonObject> eps = new ArrayList<>();
				JsonObject ep = new JsonObject();
				ep.add("id", new JsonPrimitive(item.id));
				ep.addProperty("title", item.name);
				ep.add("episode_num", new JsonPrimitive(1));
				eps.add(ep);
				episodesBySeason.put("1", eps);
				showSeasons();
			}
			return;
		}
		runWithTimeout(new InfoLoader(this, 2), new DetailUiUpdater(this, 2));
	}

	public final void playEpisode(boolean resume) {
		if (kind == 1) {
			String url;
			if (item.directUrl != null && !item.directUrl.isEmpty()) {
				url = item.directUrl;
			} else {
				url = new EpisodeLabeler(profile).vodUrl(showId,
						overrideFormat != null && !overrideFormat.isEmpty() ? overrideFormat : item.containerExtension);
			}
			long[] progress = appSession.getHistoryPosition(1, userId, showId);
			long position = resume && progress != null ? progress[0] : 0L;
			int current = -1;
			if (relatedItems != null) {
				for (int k = 0; k < relatedItems.size(); k++) {
					if (relatedItems.get(k).id == showId) { current = k; break; }
				}
			}
			// A playlist is built only when the current item is in the list and there are at least
			// two entries. The current entry reuses url, so overrideFormat and directUrl still
			// apply to it.
			if (current >= 0 && relatedItems.size() >= 2) {
				int size = relatedItems.size();
				String[] urls = new String[size];
				String[] names = new String[size];
				long[] ids = new long[size];
				for (int k = 0; k < size; k++) {
					StreamItem ri = relatedItems.get(k);
					urls[k] = k == current ? url : catalog.resolveStreamUrl(ri);
					names[k] = ri.name;
					ids[k] = ri.id;
				}
				UiUtils.startVodPlayback(this, userId, urls, names, ids, 1, -1L, current, position);
				return;
			}
			UiUtils.startVodPlayback(this, userId, new String[]{url}, new String[]{item.name}, new long[]{showId}, 1, -1L, 0, position);
			return;
		}
		if (episodesBySeason.isEmpty()) { showToast("No episodes yet"); return; }
		ArrayList<JsonObject> all = new ArrayList<>();
		// Seasons are flattened in the map's insertion order, so k indexes across all seasons, not
		// within one.
		for (List<JsonObject> eps : episodesBySeason.values()) all.addAll(eps);
		if (resume) {
			long resumeEpId = XtreamParser.parseLongOrZero(appSession.getHistoryExtra(userId, showId));
			for (int k = 0; k < all.size(); k++) {
				if (XtreamParser.parseLongOrZero(stringField(all.get(k), "id")) == resumeEpId) {
					// Resume from the saved position unless it is within 30 s of the end.
					long[] progress = appSession.getHistoryPosition(3, userId, resumeEpId);
					long position = 0L;
					// progress[1] is compared as the length, so a saved position of 2,580,000 ms
					// in a 2,600,000 ms episode is within 30 s of the end and playback starts at
					// 0.
					if (progress != null && progress[0] < progress[1] - 30000L) position = progress[0];
					EpisodesActivity.play(this, userId, profile, item, showId, all, k, position);
					return;
				}
			}
		}
		EpisodesActivity.play(this, userId, profile, item, showId, all, 0, 0L);
	}

	public final void showCast(ArrayList<String[]> cast) {
		// Each call takes a new generation number and passes it to PosterLoader with the cast
		// list, so photo lookups from an earlier call carry an older number.
		int generation = ++loadGeneration;
		castRow.removeAllViews();
		posterViews.clear();
		castGroup.setVisibility(cast.isEmpty() ? View.GONE : View.VISIBLE);
		int pw = compact ? 50 : 66;
		int ph = pw * 3 / 2;
		String[] castNames = new String[cast.size()];
		for (int ci = 0; ci < cast.size(); ci++) {
			String[] pair = cast.get(ci);
			LinearLayout card = new LinearLayout(this);
			card.setOrientation(LinearLayout.VERTICAL);
			card.setGravity(Gravity.CENTER_HORIZONTAL);
			card.setPadding(UiUtils.dpToPx(this, 3), UiUtils.dpToPx(this, 4), UiUtils.dpToPx(this, 3), UiUtils.dpToPx(this, 2));
			card.setFocusable(true);
			card.setClickable(true);
			card.setBackground(UiUtils.createSelector(this));
			// Portrait slot with initials placeholder behind the loaded photo.
			FrameLayout portrait = new FrameLayout(this);
			// The same name always gets the same colour from the first ten entries.
			final int avatarColor = StreamCatalog.categoryColors[Math.abs(pair[0].hashCode()) % 10];
			portrait.setBackground(UiUtils.roundedBackground(UiUtils.dpToPx(this, 10), avatarColor));
			portrait.setClipToOutline(true);
			portrait.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
			final String trimmedName = ListenerNotifier.chooseName(pair[0], null);
			TextView initials = UiUtils.createTextView(this, initials(trimmedName), compact ? 16 : 21, 0xFFFFFFFF, true);
			initials.setGravity(Gravity.CENTER);
			portrait.addView(initials, new FrameLayout.LayoutParams(-1, -1));
			final CenterCropImageView photo = new CenterCropImageView(this);
			photo.setScaleType(ImageView.ScaleType.MATRIX);
			// The untrimmed name is kept on the view, while the card shows the chosen display
			// name.
			photo.setTag(R.id.ikon, pair[0]);
			portrait.addView(photo, new FrameLayout.LayoutParams(-1, -1));
			posterViews.add(photo);
			if (pair[1] != null) Glide.with(getApplicationContext()).load(pair[1])
					.dontTransform().into(photo);
			card.addView(portrait, new LinearLayout.LayoutParams(
					UiUtils.dpToPx(this, pw), UiUtils.dpToPx(this, ph)));
			TextView name = UiUtils.createTextView(this, trimmedName, compact ? 11 : 12.5f, 0xDDFFFFFF, false);
			name.setGravity(Gravity.CENTER);
			name.setMaxLines(2);
			name.setEllipsize(TextUtils.TruncateAt.END);
			name.setPadding(0, UiUtils.dpToPx(this, 3), 0, 0);
			name.setLineSpacing(0, 0.95f);
			card.addView(name, new LinearLayout.LayoutParams(UiUtils.dpToPx(this, compact ? 72 : 92), -2));
			UiUtils.applyFocusScale(card, 1.06f, null);
			card.setOnClickListener(new ActionClickListener(this, pair, card, photo, 0));
			card.setOnLongClickListener(new DetailLongClickListener(this, card, pair));
			LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(-2, -2);
			clp.setMargins(0, 0, UiUtils.dpToPx(this, compact ? 4 : 8), 0);
			castRow.addView(card, clp);
		}
		// Look up photos in the background when any cast member came without one.
		List<String> missing = new ArrayList<>();
		// missing receives every cast name in order. The background lookup runs only when at least
		// one entry has no photo URL and the item is not hidden adult content.
		boolean anyTmdb = false;
		for (String[] pp : cast) {
			missing.add(pp[0]);
			if (pp[1] == null) anyTmdb = true;
		}
		if (anyTmdb && !catalog.isHiddenAdult(item)) {
			final List<String> finalMissing = missing;
			final List<String[]> finalCast = cast;
			runWithTimeout(new PosterLoader(generation, this, finalMissing, finalCast), null);
		}
	}

	public final void showSeasons() {
		seasonKeys = new ArrayList<>(episodesBySeason.keySet());
		// With no seasons, the row stays hidden and only a note is appended to the overview.
		if (seasonKeys.isEmpty()) { overviewView.append("\n\nNo episodes available."); return; }
		seasonRow.removeAllViews();
		seasonSection.setVisibility(seasonKeys.isEmpty() ? View.GONE : View.VISIBLE);
		for (String season : seasonKeys) {
			SpannableStringBuilder sb = new SpannableStringBuilder(EpisodesActivity.seasonTitle(season));
			sb.setSpan(new StyleSpan(Typeface.BOLD), 0, sb.length(), 0);
			int countStart = sb.length();
			sb.append("  ·  ").append(EpisodesActivity.episodeCountLabel(episodesBySeason.get(season).size())).append("  ›");
			sb.setSpan(new ForegroundColorSpan(0xCCFFFFFF), countStart, sb.length(), 0);
			TextView tv = UiUtils.createTextView(this, sb, compact ? 14f : 16f, 0xFFFFFFFF, false);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setPadding(UiUtils.dpToPx(this, 16), 0, UiUtils.dpToPx(this, 14), 0);
			float rr = UiUtils.dpToPx(this, 18);
			StateListDrawable seasonSel = new StateListDrawable();
			seasonSel.addState(new int[]{android.R.attr.state_focused}, UiUtils.createGradient(0xFFE91E63, 0xFFFF7A18, rr, GradientDrawable.Orientation.LEFT_RIGHT));
			seasonSel.addState(new int[]{android.R.attr.state_activated}, UiUtils.createGradient(0xFF7B1FA2, 0xFFAB47BC, rr, GradientDrawable.Orientation.LEFT_RIGHT));
			seasonSel.addState(new int[]{}, UiUtils.roundedBackground(rr, 0x22FFFFFF));
			tv.setBackground(seasonSel);
			tv.setFocusable(true); tv.setClickable(true);
			tv.setTag(season);
			tv.setSingleLine(true);
			UiUtils.applyFocusScale(tv, 1.05f, null);
			tv.setOnClickListener(new ActionClickListener2(this, season, 2));
			LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(-2, UiUtils.dpToPx(this, compact ? 38 : 46));
			clp.setMargins(0, 0, UiUtils.dpToPx(this, 10), 0);
			seasonRow.addView(tv, clp);
		}
		updateSeasonSelection();
		stringField(episodesBySeason.get(seasonKeys.get(0)).get(0), "episode_num");
		// The Play label always points at the first episode of the first season.
		playButton.setText("Play " + episodeLabel(0, seasonKeys.get(0)));
	}

	public final void openEpisodes(String initialSeason) {
		if (episodesBySeason.isEmpty()) { showToast("No episodes yet"); return; }
		String defaultSeason = initialSeason;
		if (defaultSeason == null) {
			String[] ep = findResumeEpisode();
			// Without an explicit season, the one holding the resume episode opens, or else the
			// first season.
			defaultSeason = ep != null ? ep[0] : seasonKeys.get(0);
		}
		ShowData show = new ShowData();
		show.userId = userId; show.showId = showId;
		show.playlist = profile; show.item = item;
		// The map is copied before the handoff, so later changes here do not reach the pending
		// show.
		show.episodes = new LinkedHashMap<>(episodesBySeason);
		EpisodesActivity.pendingShow = show;
		startActivity(new Intent(this, EpisodesActivity.class).putExtra("season", defaultSeason));
	}

	public final String[] findResumeEpisode() {
		long resumeEpId = XtreamParser.parseLongOrZero(appSession.getHistoryExtra(userId, showId));
		// An id of 0 means there is no saved episode. A match returns the season key and the
		// episode's index within that season.
		if (resumeEpId == 0) return null;
		for (Map.Entry<String, List<JsonObject>> en : episodesBySeason.entrySet()) {
			List<JsonObject> eps = en.getValue();
			for (int i = 0; i < eps.size(); i++)
				if (XtreamParser.parseLongOrZero(stringField(eps.get(i), "id")) == resumeEpId) return new String[]{en.getKey(), String.valueOf(i)};
		}
		return null;
	}

	public final String episodeLabel(int idx, String sn) {
		List<JsonObject> eps = episodesBySeason.get(sn);
		String num = stringField(eps.get(idx), "episode_num");
		// A numeric season key gives "S2 E5", while any other key gives only "E5". A blank
		// episode_num falls back to idx + 1, so index 0 gives "E1".
		return (sn.matches("\\d+") ? "S" + sn + " " : "")
				+ "E" + (num.isEmpty() ? String.valueOf(idx + 1) : num);
	}

	public final void updateSeasonSelection() {
		if (seasonRow == null) return;
		String[] ep = kind == 2 ? findResumeEpisode() : null;
		// The resume episode's season is highlighted, or else the first season. The season chips
		// were tagged with their keys in showSeasons.
		String active = ep != null ? ep[0] : (seasonKeys.isEmpty() ? null : seasonKeys.get(0));
		for (int i = 0; i < seasonRow.getChildCount(); i++) { View v = seasonRow.getChildAt(i); v.setActivated(v.getTag() != null && v.getTag().equals(active)); }
	}

	public static String initials(String s) {
		StringBuilder sb = new StringBuilder();
		// At most two initials are taken, from the first letters of the first two words; "ab cd
		// ef" gives "AC".
		for (String part : s.split("\\s+"))
			if (!part.isEmpty() && sb.length() < 2) sb.append(Character.toUpperCase(part.charAt(0)));
		return sb.toString();
	}

	/**
	 * Empty or null parts and ratings at or below 0 are skipped. For example, ("2019", null, 8.0,
	 * null) gives "2019   •   ★ 8.0".
	 */
	public static String joinMeta(String a, String b, double c, String d) {
		ArrayList<String> parts = new ArrayList<>();
		if (a != null && !a.isEmpty()) parts.add(a);
		if (b != null && !b.isEmpty()) parts.add(b);
		if (c > 0) parts.add(String.format(Locale.US, "★ %.1f", c));
		if (d != null && !d.isEmpty()) parts.add(d);
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < parts.size(); k++) {
			if (k > 0) sb.append("   •   ");
			sb.append(parts.get(k));
		}
		return sb.toString();
	}

	// Cast entries: [name, photo url] pairs, at most 20, unique by name.
	public static void addPersonEntry(ArrayList<String[]> out, HashSet<String> seen, String name, String tmdbUrl) {
		// Names are trimmed, names under 2 characters are dropped, and the list stops at 20
		// entries. Duplicates are matched case-insensitively and the first entry's URL wins.
		String n = name == null ? "" : name.trim();
		if (n.length() < 2 || out.size() >= 20) return;
		if (seen.add(n.toLowerCase(Locale.ROOT))) out.add(new String[]{n, tmdbUrl});
	}

	public static ArrayList<String[]> collectPeople(JsonElement el) {
		ArrayList<String[]> out = new ArrayList<>();
		// A null or JsonNull input yields an empty list. A JsonArray's elements are read one by one,
		// and a JsonPrimitive is split on , ; / or |.
		if (el == null || el instanceof JsonNull) return out;
		HashSet<String> seen = new HashSet<>();
		if (el instanceof JsonArray) {
			for (JsonElement p : el.getAsJsonArray()) {
				if (p instanceof JsonPrimitive) addPersonEntry(out, seen, p.getAsString(), null);
				else if (p instanceof JsonObject) {
					JsonObject o = p.getAsJsonObject();
					String name = stringField(o, "name");
					String pp = stringField(o, "profile_path");
					// The photo is taken from profile_path, then image, then photo, using the
					// first non-empty field.
					if (pp.isEmpty()) pp = stringField(o, "image");
					if (pp.isEmpty()) pp = stringField(o, "photo");
					// A path starting with "/" is joined to the image host prefix; only results
					// starting with "http" are kept, and anything else becomes null.
					if (pp.startsWith("/")) pp = "https://image.tmdb.org/t/p/w185" + pp;
					addPersonEntry(out, seen, name, pp.startsWith("http") ? pp : null);
				}
			}
		} else if (el instanceof JsonPrimitive) {
			for (String p : el.getAsString().split("[,;/|]")) addPersonEntry(out, seen, p, null);
		}
		return out;
	}

	/**
	 * A null object, a missing key or a JsonNull value gives "". A JsonArray gives its first
	 * element's text only when that element is a JsonPrimitive, and a JsonPrimitive gives its text;
	 * anything else gives "".
	 */
	public static String stringField(JsonObject o, String key) { return (o == null || !o.has(key) || o.get(key) instanceof JsonNull) ? "" : (o.get(key) instanceof JsonArray ? (o.get(key).getAsJsonArray().size() > 0 && o.get(key).getAsJsonArray().get(0) instanceof JsonPrimitive ? o.get(key).getAsJsonArray().get(0).getAsString() : "") : (o.get(key) instanceof JsonPrimitive ? o.get(key).getAsString() : "")); }

	/**
	 * Episodes of a get_series_info answer by season key, in the answer's order: the "episodes"
	 * object maps each season to an array of episode objects.
	 */
	public static LinkedHashMap<String, List<JsonObject>> seasonEpisodes(JsonObject json) {
		LinkedHashMap<String, List<JsonObject>> out = new LinkedHashMap<>();
		if (!json.has("episodes") || !(json.get("episodes") instanceof JsonObject)) return out;
		for (Map.Entry<String, JsonElement> en : json.getAsJsonObject("episodes").entrySet()) {
			if (!(en.getValue() instanceof JsonArray)) continue;
			List<JsonObject> eps = new ArrayList<>();
			for (JsonElement e : en.getValue().getAsJsonArray()) if (e instanceof JsonObject) eps.add(e.getAsJsonObject());
			if (!eps.isEmpty()) out.put(en.getKey(), eps);
		}
		return out;
	}
}
