/*
 * Builds and runs a detail screen for one catalogue item, built entirely in code. A kind of 1 is
 * played as a single stream, and a kind of 2 is handled as a series with seasons and episodes.
 * onCreate reads the intent and finds the item in the cached StreamCatalog. It then builds a TV or
 * compact view tree and calls updateFavourite, updateResume and loadDetails in that order.
 * Playlists where isXtream() is true load details through runWithTimeout; other playlists get one
 * synthetic episode. The shared fields episodesBySeason, seasonKeys and relatedItems feed
 * playback, the Episodes screen and the Resume label. Static helpers at the end turn Gson trees
 * into text, people lists and season maps.
 */
package com.pelmefen.app;

import app.dispatch.XtreamClient;
import app.iptv.XtreamParser;
import app.ui.ActionClickListener;
import app.ui.RowClickListener;
import app.ui.AppState;
import app.ui.CenterCropImageView;
import app.ui.ClippedScrollView;
import app.ui.DetailClickListener;
import app.ui.DetailLongClickListener;
import app.ui.DetailUiUpdater;
import app.ui.FlowLayout;
import app.ui.IconDrawable;
import app.ui.InfoLoader;
import app.ui.ActorLookup;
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
	/**
	 * 1 selects the movie path and 2 the series path throughout. Any other value still builds the
	 * screen but takes the non-movie branches.
	 */
	public int kind;
	/**
	 * playlistId comes from AppState's active playlist, not from the intent. showId is the "sid"
	 * extra, or 0 when that extra is absent.
	 */
	public long playlistId, showId;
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
	/**
	 * Filled only for kind 1 opened with "fromCat". When set, playEpisode can hand the player a
	 * list of neighbouring items instead of one stream.
	 */
	public ArrayList<StreamItem> relatedItems;
	/**
	 * Season keys in episodesBySeason order, rebuilt by showSeasons. The first key is the default
	 * season whenever there is no resume entry.
	 */
	public ArrayList<String> seasonKeys = new ArrayList<>();
	/**
	 * A LinkedHashMap keeps seasons in insertion order, so "first season" and the flattened
	 * episode order in playEpisode follow the loaded data.
	 */
	public final LinkedHashMap<String, List<JsonObject>> episodesBySeason = new LinkedHashMap<>();
	/**
	 * Photo views from the latest showCast call. The list is cleared each time the cast row is
	 * rebuilt.
	 */
	public final ArrayList<CenterCropImageView> posterViews = new ArrayList<>();
	/**
	 * showCast increments this on every call and passes the new value to PosterLoader. After a
	 * later call, the earlier value no longer matches the field.
	 */
	public int loadGeneration = 0;
	/**
	 * compact is true on any non-TV device, and portrait can be true only when compact is.
	 * autoplayHandled makes the autoplay extra act at most once.
	 */
	public boolean compact, portrait, autoplayHandled, compactActions;

	@Override
	public final boolean requiresActivation() { return false; }

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only compact layouts are recreated on a configuration change such as rotation. portrait,
		// poster size and view placement are all fixed in onCreate, so rebuilding is the only way
		// to pick up the new orientation.
		if (compact) recreate();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing "kind" extra defaults to the movie path.
		kind     = getIntent().getIntExtra("kind", 1);
		playlistId   = AppState.getActiveId(this);
		showId   = getIntent().getLongExtra("sid", 0);
		profile  = appSession.getPlaylist(playlistId);
		catalog  = StreamCatalog.getCached(this, playlistId, kind);
		item = catalog.index.findItem(showId);
		// The screen closes before any view is built, which is why onResume checks item for null.
		if (item == null) { finish(); return; }

		// Backdrop
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(0xFF0E0618);
		backdropView = new ImageView(this);
		backdropView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The backdrop shows the same image as the poster at 45% opacity under a left-to-right
		// scrim.
		backdropView.setAlpha(0.45f);
		root.addView(backdropView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Scrim
		View scrim = new View(this);
		scrim.setBackground(UiUtils.createGradient(0xF00E0618, 0x660E0618, 0, GradientDrawable.Orientation.LEFT_RIGHT));
		root.addView(scrim, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		LinearLayout inner = new LinearLayout(this);
		inner.setOrientation(LinearLayout.VERTICAL);

		// Phones and tablets get smaller gutters and a scrolling layout; a TV gets wider gutters.
		compact = !AppState.isTvDevice(this);
		// Orientation is read once here; the recreate in onConfigurationChanged refreshes it.
		portrait = compact && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		if (compact) inner.setPadding(UiUtils.dpToPx(this, 18), UiUtils.dpToPx(this, 12), UiUtils.dpToPx(this, 18), UiUtils.dpToPx(this, 8));
		else inner.setPadding(UiUtils.dpToPx(this, 32), UiUtils.dpToPx(this, 22), UiUtils.dpToPx(this, 32), UiUtils.dpToPx(this, 12));
		if (compact) {
			// Compact content scrolls vertically. fillViewport stretches short content to the
			// screen height, while the TV layout adds inner directly with no scrolling.
			ScrollView scroll = new ScrollView(this);
			scroll.setFillViewport(true);
			scroll.setVerticalScrollBarEnabled(false);
			scroll.addView(inner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			root.addView(scroll, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		} else {
			root.addView(inner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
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
		// This applies only to series on a compact layout when portrait is false; it shrinks the
		// buttons and makes Favourite icon-only.
		compactActions = compact && !portrait && series;
		// Height is always 1.5 times the width. For example, a compact movie with portrait false
		// gets 124 by 186 dp, and a TV movie gets 170 by 255 dp.
		int side = compact
				? (series || portrait ? (portrait ? 96 : 96) : 124)
				: (series ? 120 : 170);
		topRow.addView(posterView, new LinearLayout.LayoutParams(
				UiUtils.dpToPx(this, side), UiUtils.dpToPx(this, side * 1.5f)));

		LinearLayout textColumn = new LinearLayout(this);
		textColumn.setOrientation(LinearLayout.VERTICAL);
		textColumn.setPadding(UiUtils.dpToPx(this, compact ? 16 : 24), 0, 0, 0);
		topRow.addView(textColumn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

		// Title size in sp: compact portrait 19, compact landscape 22, TV 28. Compact titles are
		// capped at three or two lines with an ellipsis.
		titleView = UiUtils.createTextView(this, item.name, compact ? (portrait ? 19 : 22) : 28, 0xFFFFFFFF, true);
		if (compact) { titleView.setMaxLines(portrait ? 3 : 2); titleView.setEllipsize(TextUtils.TruncateAt.END); }
		textColumn.addView(titleView);

		// Only year and rating are known at this point, because genres and duration are passed
		// null. A year of 0 is left out, so year 2019 with rating 7.4 shows "2019   •   ★ 7.4".
		metaView = UiUtils.createTextView(this, joinMeta(item.year > 0 ? item.year + "" : "", null, item.rating, null), compact ? 13.5f : 15, 0xFFFFCC80, true);
		metaView.setPadding(0, UiUtils.dpToPx(this, 4), 0, UiUtils.dpToPx(this, 8));
		textColumn.addView(metaView);

		overviewView = UiUtils.createTextView(this, "Loading details…", 15f, 0xEEFFFFFF, false);
		// Overview line limits: compact landscape series 2, other compact 3, TV series 3, TV movie
		// 6.
		overviewView.setMaxLines(compact ? (series && !portrait ? 2 : 3) : (series ? 3 : 6));
		overviewView.setEllipsize(TextUtils.TruncateAt.END);
		overviewView.setLineSpacing(0, 1.15f);
		// On compact devices this replaces the 15 sp size given at creation.
		if (compact) overviewView.setTextSize(portrait ? 14 : 14.5f);

		// The retry view starts hidden and is shown only when loading details fails.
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
		// The "Cast" heading is visible only for series; for movies the cast row appears without a
		// label.
		castLabel.setVisibility(series ? View.VISIBLE : View.GONE);
		castLabel.setPadding(0, UiUtils.dpToPx(this, compact ? 4 : 8), 0, 0);
		castSection.addView(castLabel);
		castSection.addView(castScroll);
		castSection.setVisibility(View.GONE);
		// castGroup is the same object as castSection. showCast toggles the whole section through
		// this alias.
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
		seasonSection.addView(seasonScroll, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

		// On TV, the text column holds overview, error, extra text, movie cast and buttons beside
		// the poster. Series instead place cast and seasons at full width below the top row.
		if (!compact) {
			textColumn.addView(overviewView);
			textColumn.addView(errorView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			textColumn.addView(extraView);
			if (!series) textColumn.addView(castSection);

			actionRow = new LinearLayout(this);
			actionRow.setPadding(0, UiUtils.dpToPx(this, 14), 0, UiUtils.dpToPx(this, 6));
			textColumn.addView(actionRow);
			if (series) { inner.addView(castSection); inner.addView(seasonSection); }
		} else {
			moreButton = UiUtils.createTextView(this, "More ▾", 13.5f, 0xFFFF4081, true);
			moreButton.setPadding(0, UiUtils.dpToPx(this, 3), UiUtils.dpToPx(this, 12), UiUtils.dpToPx(this, 3));
			moreButton.setVisibility(View.GONE);
			moreButton.setFocusable(true);
			moreButton.setBackground(UiUtils.createSelector(this));
			moreButton.setOnClickListener(new DetailClickListener(this, 0));
			// The compact action row is a FlowLayout, given its spacing values in dp, rather than
			// a single LinearLayout line.
			actionRow = new FlowLayout(this, UiUtils.dpToPx(this, compactActions ? 8 : 10),
					UiUtils.dpToPx(this, 8));
			actionRow.setPadding(0, UiUtils.dpToPx(this, 10), 0, UiUtils.dpToPx(this, 4));
			// In portrait the overview, buttons and cast sit at full width under the poster row.
			// Otherwise they stay in the column beside the poster.
			ViewGroup textTarget = portrait ? inner : textColumn;
			// A view can have only one parent, so extraView goes into textColumn here and is skipped
			// at the later add; adding it in both places would throw.
			if (portrait) {
				textColumn.addView(extraView);
				overviewView.setPadding(0, UiUtils.dpToPx(this, 10), 0, 0);
			}
			textTarget.addView(overviewView);
			textTarget.addView(errorView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			textTarget.addView(moreButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			textTarget.addView(actionRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			if (!portrait) textTarget.addView(extraView);
			(series || portrait ? inner : textTarget).addView(castSection);
			// The season chips always go full width under everything else on compact layouts.
			if (series) inner.addView(seasonSection);
		}

		// Buttons are added to actionRow in call order, so the row reads Play, Resume, Episodes
		// for series only, Trailer, then Favourite. actionRow must already exist when these calls
		// run.
		playButton = createActionButton(13, 0xFFE91E63, 0xFFFF7A18, "Play");
		resumeButton = createActionButton(33, 0xFF2E7D32, 0xFF66BB6A, "Resume");
		if (series) createActionButton(6, 0xFF6A1B9A, 0xFFAB47BC, "Episodes").setOnClickListener(new DetailClickListener(this, 1));
		trailerButton = createActionButton(2, 0xFFC62828, 0xFFFF5252, "Trailer");
		favouriteButton = createActionButton(4, 0xFFFF8F00, 0xFFFFCA28, "Favourite");
		// Resume and Trailer start hidden. updateResume, or the loaded details, decide whether
		// they appear.
		resumeButton.setVisibility(View.GONE);
		trailerButton.setVisibility(View.GONE);
		if (compactActions) {
			// Collapse Favourite to an icon-only action (see updateFavourite).
			favouriteButton.setCompoundDrawablePadding(0);
			favouriteButton.setPadding(UiUtils.dpToPx(this, 10), 0, 0, 0);
			// getLayoutParams is non-null here because createActionButton has already added the
			// button with explicit params.
			favouriteButton.getLayoutParams().width = UiUtils.dpToPx(this, 40);
		}

		playButton.setOnClickListener(new DetailClickListener(this, 2));
		resumeButton.setOnClickListener(new DetailClickListener(this, 3));
		trailerButton.setOnClickListener(new DetailClickListener(this, 4));
		favouriteButton.setOnClickListener(new DetailClickListener(this, 5));
		// This placeholder label is replaced by showSeasons once episodes are known.
		if (series) playButton.setText("Play S1 E1");

		setContentView(root);
		updateFavourite();
		setPendingFocus(playButton);
		// The same logo URL feeds both poster and backdrop. Glide is given the application
		// context, not this activity.
		if (item.logoUrl != null) {
			Glide.with(getApplicationContext()).load(item.logoUrl).centerCrop()
					.into(posterView);
			Glide.with(getApplicationContext()).load(item.logoUrl).centerCrop()
					.into(backdropView);
		}
		// If we came from a category, find the full set of related items
		if (kind == 1 && getIntent().getBooleanExtra("fromCat", false) && UiUtils.channelList != null) {
			// In a locked category every listed item is kept. Otherwise locked items are dropped
			// except the current one, so playEpisode can still find the current item in
			// relatedItems.
			boolean lockedCategory = catalog.isLockedCategory(UiUtils.lastCategory);
			relatedItems = new ArrayList<>();
			for (StreamItem related : UiUtils.channelList)
				if (lockedCategory || !catalog.isLockedItem(related) || related.id == showId) relatedItems.add(related);
		}
		// For a series the episode map is still empty at this point, so Resume stays hidden until
		// updateResume runs again after episodes load.
		updateResume();
		loadDetails();
	}

	/**
	 * Hours appear only from 3600 s up. For example, 3725000 ms gives "1:02:05" and 65000 ms gives
	 * "1:05".
	 */
	public static String formatDuration(long ms) {
		long seconds = ms / 1000;
		if (seconds >= 3600) return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Access is rechecked on every resume, not only at creation, and a false result closes the
		// screen. Otherwise the Resume label is refreshed from stored history.
		if (item != null && !AppState.canWatchProgramme(catalog, item)) { finish(); return; }
		if (item != null) updateResume();
	}

	@Override
	public final int getSelectedTab() {
		// The "kind" extra is clamped to 1..2, so 5 selects 2 and 0 selects 1.
		return Math.max(1, Math.min(2, getIntent().getIntExtra("kind", 1)));
	}

	public final void autoplayIfRequested() {
		// The flag is set before the series check, so once the autoplay extra is seen, no later
		// call will play.
		if (!autoplayHandled) {
			Intent intent = getIntent();
			if (intent.getBooleanExtra("autoplay", false)) {
				autoplayHandled = true;
				if (kind == 2 && episodesBySeason.isEmpty()) return;
				// The visibility of the Resume button decides whether to resume or start over. The
				// screen then finishes so it does not stay behind the player.
				playEpisode(resumeButton.getVisibility() == View.VISIBLE);
				finish();
			}
		}
	}

	/**
	 * The content description always states the action, even when only an icon is shown.
	 */
	public final void updateFavourite() {
		boolean favourite = appSession.isFavorite(kind, playlistId, showId);
		favouriteButton.setContentDescription(favourite ? "Unfavourite" : "Favourite");
		if (!compactActions) { favouriteButton.setText(favourite ? "Unfavourite" : "Favourite"); return; }
		favouriteButton.setText("");
		Drawable icon = new IconDrawable(favourite ? 30 : 4, Color.WHITE);
		// setCompoundDrawables uses the drawable's own bounds, so the icon must be sized here or
		// it would not be drawn at a usable size.
		icon.setBounds(0, 0, UiUtils.dpToPx(this, 20), UiUtils.dpToPx(this, 20));
		favouriteButton.setCompoundDrawables(icon, null, null, null);
	}

	public final void updateResume() {
		if (kind == 1) {
			long[] progress = appSession.getHistoryPosition(1, playlistId, showId);
			// Resume is offered only past 10 s of saved progress, where progress[0] is in ms; it is
			// hidden otherwise, including when there is no record.
			if (progress != null && progress[0] > 10000) { resumeButton.setVisibility(View.VISIBLE); resumeButton.setText("Resume " + formatDuration(progress[0])); }
			else resumeButton.setVisibility(View.GONE);
		} else {
			String[] resumeEpisode = findResumeEpisode();
			resumeButton.setVisibility(resumeEpisode != null ? View.VISIBLE : View.GONE);
			// resumeEpisode[1] is the episode's index within season resumeEpisode[0], written as a string by
			// findResumeEpisode.
			if (resumeEpisode != null) resumeButton.setText("Resume " + episodeLabel(Integer.parseInt(resumeEpisode[1]), resumeEpisode[0]));
			// Series resume can move to another season, so the activated chip is recomputed as
			// well.
			updateSeasonSelection();
		}
	}

	/**
	 * Compact buttons are 40 dp tall with wrap-content width and rely on the flow row for spacing.
	 * TV buttons are 48 dp tall with a 12 dp right margin.
	 */
	public final TextView createActionButton(int icon, int startColor, int endColor, String label) {
		TextView button = UiUtils.createButton(this, label, icon, startColor, endColor);
		if (compact) {
			button.setTextSize(compactActions ? 13 : 14);
			if (compactActions) {
				button.setPadding(UiUtils.dpToPx(this, 11), 0, UiUtils.dpToPx(this, 12), 0);
				button.setCompoundDrawablePadding(UiUtils.dpToPx(this, 6));
			}
			actionRow.addView(button, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UiUtils.dpToPx(this, 40)));
			return button;
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, UiUtils.dpToPx(this, 48));
		params.setMargins(0, 0, UiUtils.dpToPx(this, 12), 0);
		actionRow.addView(button, params);
		return button;
	}

	public final void loadDetails() {
		// A null profile or a non-isXtream playlist never makes a network call. The overview is
		// left blank when a direct URL exists, and the series gets one episode under season "1"
		// carrying the item's own id and name.
		if (profile == null || !profile.isXtream()) {
			overviewView.setText(item.directUrl != null ? "" : "No details available.");
			if (kind == 2) {
				List<JsonObject> episodes = new ArrayList<>();
				JsonObject episode = new JsonObject();
				episode.add("id", new JsonPrimitive(item.id));
				episode.addProperty("title", item.name);
				episode.add("episode_num", new JsonPrimitive(1));
				episodes.add(episode);
				episodesBySeason.put("1", episodes);
				// With that single episode, showSeasons sets the Play label to "Play S1 E1".
				showSeasons();
			}
			return;
		}
		// Otherwise details load under runWithTimeout, with InfoLoader doing the work and
		// DetailUiUpdater receiving the result.
		runWithTimeout(new InfoLoader(this, 2), new DetailUiUpdater(this, 2));
	}

	public final void playEpisode(boolean resume) {
		if (kind == 1) {
			String url;
			// A non-empty direct URL wins. Otherwise the VOD URL uses overrideFormat when set,
			// falling back to the item's container extension.
			if (item.directUrl != null && !item.directUrl.isEmpty()) {
				url = item.directUrl;
			} else {
				url = new XtreamClient(profile).vodUrl(showId,
						overrideFormat != null && !overrideFormat.isEmpty() ? overrideFormat : item.containerExtension);
			}
			long[] progress = appSession.getHistoryPosition(1, playlistId, showId);
			// Without resume, or with no history record, playback starts at 0. Unlike the Resume
			// label's 10 s threshold, any stored position is used here.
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
					StreamItem related = relatedItems.get(k);
					urls[k] = k == current ? url : catalog.resolveStreamUrl(related);
					names[k] = related.name;
					ids[k] = related.id;
				}
				UiUtils.startVodPlayback(this, playlistId, urls, names, ids, 1, -1L, current, position);
				return;
			}
			UiUtils.startVodPlayback(this, playlistId, new String[]{url}, new String[]{item.name}, new long[]{showId}, 1, -1L, 0, position);
			return;
		}
		// Series playback flattens all seasons, in map order, into one list, so index k counts
		// across seasons.
		if (episodesBySeason.isEmpty()) { showToast("No episodes yet"); return; }
		ArrayList<JsonObject> allEpisodes = new ArrayList<>();
		for (List<JsonObject> episodes : episodesBySeason.values()) allEpisodes.addAll(episodes);
		if (resume) {
			// The history extra stores the last-watched episode id as text. parseLongOrZero turns
			// a missing or bad value into 0.
			long resumeEpisodeId = XtreamParser.parseLongOrZero(appSession.getHistoryExtra(playlistId, showId));
			for (int k = 0; k < allEpisodes.size(); k++) {
				if (XtreamParser.parseLongOrZero(stringField(allEpisodes.get(k), "id")) == resumeEpisodeId) {
					// Resume from the saved position unless it is within 30 s of the end.
					long[] progress = appSession.getHistoryPosition(3, playlistId, resumeEpisodeId);
					long position = 0L;
					// For progress [1500000, 1520000], 1500000 is not below 1490000, so playback
					// starts at 0. For [600000, 1520000] it starts at 600000.
					if (progress != null && progress[0] < progress[1] - 30000L) position = progress[0];
					EpisodesActivity.play(this, playlistId, profile, item, showId, allEpisodes, k, position);
					return;
				}
			}
		}
		// When not resuming, or when no episode id matches, playback starts at the first episode
		// of the first season from 0.
		EpisodesActivity.play(this, playlistId, profile, item, showId, allEpisodes, 0, 0L);
	}

	public final void showCast(ArrayList<String[]> cast) {
		// The counter is bumped before anything else, so the value handed to PosterLoader belongs
		// to this call.
		int generation = ++loadGeneration;
		castRow.removeAllViews();
		posterViews.clear();
		// An empty list hides the whole section, heading included, while the loop below adds
		// nothing.
		castGroup.setVisibility(cast.isEmpty() ? View.GONE : View.VISIBLE);
		int photoWidth = compact ? 50 : 66;
		// Photos are 3:2 tall: 50 by 75 dp on compact devices and 66 by 99 dp on TV.
		int photoHeight = photoWidth * 3 / 2;
		String[] castNames = new String[cast.size()];
		for (int index = 0; index < cast.size(); index++) {
			String[] pair = cast.get(index);
			LinearLayout card = new LinearLayout(this);
			card.setOrientation(LinearLayout.VERTICAL);
			card.setGravity(Gravity.CENTER_HORIZONTAL);
			card.setPadding(UiUtils.dpToPx(this, 3), UiUtils.dpToPx(this, 4), UiUtils.dpToPx(this, 3), UiUtils.dpToPx(this, 2));
			card.setFocusable(true);
			card.setClickable(true);
			card.setBackground(UiUtils.createSelector(this));
			// Portrait slot with initials placeholder behind the loaded photo.
			FrameLayout photoFrame = new FrameLayout(this);
			// The colour depends only on the name's hash, so the same name gets the same
			// placeholder colour each time.
			final int avatarColor = StreamCatalog.categoryColors[Math.abs(pair[0].hashCode()) % 10];
			photoFrame.setBackground(UiUtils.roundedBackground(UiUtils.dpToPx(this, 10), avatarColor));
			photoFrame.setClipToOutline(true);
			photoFrame.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
			final String trimmedName = ActorLookup.chooseName(pair[0], null);
			TextView initials = UiUtils.createTextView(this, initials(trimmedName), compact ? 16 : 21, 0xFFFFFFFF, true);
			initials.setGravity(Gravity.CENTER);
			photoFrame.addView(initials, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			final CenterCropImageView photo = new CenterCropImageView(this);
			photo.setScaleType(ImageView.ScaleType.MATRIX);
			// Each photo is tagged with the raw name under R.id.ikon and collected in posterViews.
			photo.setTag(R.id.ikon, pair[0]);
			photoFrame.addView(photo, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			posterViews.add(photo);
			// Only entries that carry a URL load straight away. dontTransform leaves scaling to
			// the MATRIX-based CenterCropImageView, and entries without a URL keep showing their
			// initials.
			if (pair[1] != null) Glide.with(getApplicationContext()).load(pair[1])
					.dontTransform().into(photo);
			card.addView(photoFrame, new LinearLayout.LayoutParams(
					UiUtils.dpToPx(this, photoWidth), UiUtils.dpToPx(this, photoHeight)));
			TextView name = UiUtils.createTextView(this, trimmedName, compact ? 11 : 12.5f, 0xDDFFFFFF, false);
			name.setGravity(Gravity.CENTER);
			name.setMaxLines(2);
			name.setEllipsize(TextUtils.TruncateAt.END);
			name.setPadding(0, UiUtils.dpToPx(this, 3), 0, 0);
			name.setLineSpacing(0, 0.95f);
			card.addView(name, new LinearLayout.LayoutParams(UiUtils.dpToPx(this, compact ? 72 : 92), LinearLayout.LayoutParams.WRAP_CONTENT));
			UiUtils.applyFocusScale(card, 1.06f, null);
			card.setOnClickListener(new ActionClickListener(this, pair, card, photo, 0));
			card.setOnLongClickListener(new DetailLongClickListener(this, card, pair));
			LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			cardParams.setMargins(0, 0, UiUtils.dpToPx(this, compact ? 4 : 8), 0);
			castRow.addView(card, cardParams);
		}
		// Look up photos in the background when any cast member came without one.
		List<String> names = new ArrayList<>();
		// names receives every cast name in order. The background lookup runs only when at least
		// one entry has no photo URL and the item is not hidden adult content.
		boolean anyWithoutPhoto = false;
		for (String[] person : cast) {
			names.add(person[0]);
			if (person[1] == null) anyWithoutPhoto = true;
		}
		if (anyWithoutPhoto && !catalog.isHiddenAdult(item)) {
			runWithTimeout(new PosterLoader(generation, this, names, cast), null);
		}
	}

	public final void showSeasons() {
		// Keys are rebuilt from the map each call, so they always match episodesBySeason order.
		seasonKeys = new ArrayList<>(episodesBySeason.keySet());
		// With no seasons, a note is appended to the overview and the season section stays hidden.
		if (seasonKeys.isEmpty()) { overviewView.append("\n\nNo episodes available."); return; }
		seasonRow.removeAllViews();
		seasonSection.setVisibility(seasonKeys.isEmpty() ? View.GONE : View.VISIBLE);
		for (String season : seasonKeys) {
			SpannableStringBuilder label = new SpannableStringBuilder(EpisodesActivity.seasonTitle(season));
			label.setSpan(new StyleSpan(Typeface.BOLD), 0, label.length(), 0);
			int countStart = label.length();
			// A chip reads as the season title in bold, then "  ·  ", the episode count and "  ›",
			// with that tail slightly dimmed.
			label.append("  ·  ").append(EpisodesActivity.episodeCountLabel(episodesBySeason.get(season).size())).append("  ›");
			label.setSpan(new ForegroundColorSpan(0xCCFFFFFF), countStart, label.length(), 0);
			TextView chip = UiUtils.createTextView(this, label, compact ? 14f : 16f, 0xFFFFFFFF, false);
			chip.setGravity(Gravity.CENTER_VERTICAL);
			chip.setPadding(UiUtils.dpToPx(this, 16), 0, UiUtils.dpToPx(this, 14), 0);
			float radius = UiUtils.dpToPx(this, 18);
			StateListDrawable chipBackground = new StateListDrawable();
			// StateListDrawable uses the first matching state, so focus outranks the activated
			// resume season. The empty state set comes last as the fallback.
			chipBackground.addState(new int[]{android.R.attr.state_focused}, UiUtils.createGradient(0xFFE91E63, 0xFFFF7A18, radius, GradientDrawable.Orientation.LEFT_RIGHT));
			chipBackground.addState(new int[]{android.R.attr.state_activated}, UiUtils.createGradient(0xFF7B1FA2, 0xFFAB47BC, radius, GradientDrawable.Orientation.LEFT_RIGHT));
			chipBackground.addState(new int[]{}, UiUtils.roundedBackground(radius, 0x22FFFFFF));
			chip.setBackground(chipBackground);
			chip.setFocusable(true); chip.setClickable(true);
			// The season key tag is what updateSeasonSelection compares to mark the active chip.
			chip.setTag(season);
			chip.setSingleLine(true);
			UiUtils.applyFocusScale(chip, 1.05f, null);
			chip.setOnClickListener(new RowClickListener(this, season, 2));
			LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, UiUtils.dpToPx(this, compact ? 38 : 46));
			chipParams.setMargins(0, 0, UiUtils.dpToPx(this, 10), 0);
			seasonRow.addView(chip, chipParams);
		}
		updateSeasonSelection();
		stringField(episodesBySeason.get(seasonKeys.get(0)).get(0), "episode_num");
		// Index 0 of the first season, for example "Play S1 E1", or "Play E1" when the key is not
		// numeric.
		playButton.setText("Play " + episodeLabel(0, seasonKeys.get(0)));
	}

	public final void openEpisodes(String initialSeason) {
		// Guarded like playEpisode, so seasonKeys.get(0) below is only reached with at least one
		// season.
		if (episodesBySeason.isEmpty()) { showToast("No episodes yet"); return; }
		String defaultSeason = initialSeason;
		if (defaultSeason == null) {
			String[] resumeEpisode = findResumeEpisode();
			// The default season is the caller's choice, then the resume episode's season, then
			// the first season.
			defaultSeason = resumeEpisode != null ? resumeEpisode[0] : seasonKeys.get(0);
		}
		ShowData show = new ShowData();
		show.playlistId = playlistId; show.showId = showId;
		show.playlist = profile; show.item = item;
		// Episodes travel through the static pendingShow field as a new map over the same episode
		// lists. Only the season key goes in the intent.
		show.episodes = new LinkedHashMap<>(episodesBySeason);
		EpisodesActivity.pendingShow = show;
		startActivity(new Intent(this, EpisodesActivity.class).putExtra("season", defaultSeason));
	}

	public final String[] findResumeEpisode() {
		// An id of 0 means no resume record. The first match in season order is returned as
		// {season key, index as text}.
		long resumeEpisodeId = XtreamParser.parseLongOrZero(appSession.getHistoryExtra(playlistId, showId));
		if (resumeEpisodeId == 0) return null;
		for (Map.Entry<String, List<JsonObject>> season : episodesBySeason.entrySet()) {
			List<JsonObject> episodes = season.getValue();
			for (int i = 0; i < episodes.size(); i++)
				if (XtreamParser.parseLongOrZero(stringField(episodes.get(i), "id")) == resumeEpisodeId) return new String[]{season.getKey(), String.valueOf(i)};
		}
		return null;
	}

	public final String episodeLabel(int index, String season) {
		List<JsonObject> episodes = episodesBySeason.get(season);
		String number = stringField(episodes.get(index), "episode_num");
		// A numeric season key gives "S2 E5", while any other key gives only "E5". A blank
		// episode_num falls back to index + 1, so index 0 gives "E1".
		return (season.matches("\\d+") ? "S" + season + " " : "")
				+ "E" + (number.isEmpty() ? String.valueOf(index + 1) : number);
	}

	public final void updateSeasonSelection() {
		// Guards calls made before onCreate has built the season row.
		if (seasonRow == null) return;
		String[] resumeEpisode = kind == 2 ? findResumeEpisode() : null;
		// Exactly the chip whose tag equals the active key is activated. With no seasons, active
		// is null and every chip is cleared.
		String active = resumeEpisode != null ? resumeEpisode[0] : (seasonKeys.isEmpty() ? null : seasonKeys.get(0));
		for (int i = 0; i < seasonRow.getChildCount(); i++) { View chip = seasonRow.getChildAt(i); chip.setActivated(chip.getTag() != null && chip.getTag().equals(active)); }
	}

	/**
	 * The first letter of at most two whitespace-separated words, upper-cased. "mary ann lee"
	 * gives "MA", and an empty name gives "".
	 */
	public static String initials(String name) {
		StringBuilder result = new StringBuilder();
		for (String part : name.split("\\s+"))
			if (!part.isEmpty() && result.length() < 2) result.append(Character.toUpperCase(part.charAt(0)));
		return result.toString();
	}

	/**
	 * Empty or null parts and a rating of 0 or less are skipped. The rest are joined with "   •
	 * ", so no parts gives "".
	 */
	public static String joinMeta(String year, String genres, double rating, String duration) {
		ArrayList<String> parts = new ArrayList<>();
		if (year != null && !year.isEmpty()) parts.add(year);
		if (genres != null && !genres.isEmpty()) parts.add(genres);
		if (rating > 0) parts.add(String.format(Locale.US, "★ %.1f", rating));
		if (duration != null && !duration.isEmpty()) parts.add(duration);
		StringBuilder joined = new StringBuilder();
		for (int k = 0; k < parts.size(); k++) {
			if (k > 0) joined.append("   •   ");
			joined.append(parts.get(k));
		}
		return joined.toString();
	}

	// Cast entries: [name, photo url] pairs, at most 20, unique by name.
	public static void addPersonEntry(ArrayList<String[]> out, HashSet<String> seen, String name, String photoUrl) {
		String trimmed = name == null ? "" : name.trim();
		// Names shorter than 2 characters after trimming are dropped. The 20-entry cap is checked
		// before the duplicate test.
		if (trimmed.length() < 2 || out.size() >= 20) return;
		// Duplicates are compared in lower case, so the first spelling seen is the one kept.
		if (seen.add(trimmed.toLowerCase(Locale.ROOT))) out.add(new String[]{trimmed, photoUrl});
	}

	public static ArrayList<String[]> collectPeople(JsonElement element) {
		ArrayList<String[]> out = new ArrayList<>();
		// A null or JsonNull input yields an empty list. A JsonArray's elements are read one by one,
		// and a JsonPrimitive is split on , ; / or |.
		if (element == null || element instanceof JsonNull) return out;
		HashSet<String> seen = new HashSet<>();
		if (element instanceof JsonArray) {
			for (JsonElement entry : element.getAsJsonArray()) {
				if (entry instanceof JsonPrimitive) addPersonEntry(out, seen, entry.getAsString(), null);
				else if (entry instanceof JsonObject) {
					JsonObject person = entry.getAsJsonObject();
					String name = stringField(person, "name");
					String photo = stringField(person, "profile_path");
					// Photo keys are tried in order: profile_path, then image, then photo.
					if (photo.isEmpty()) photo = stringField(person, "image");
					if (photo.isEmpty()) photo = stringField(person, "photo");
					// A path starting with "/" gets a fixed image base prefixed. Anything not then
					// starting with "http" (which also covers https) is stored as no photo.
					if (photo.startsWith("/")) photo = "https://image.tmdb.org/t/p/w185" + photo;
					addPersonEntry(out, seen, name, photo.startsWith("http") ? photo : null);
				}
			}
		} else if (element instanceof JsonPrimitive) {
			// "Ann Lee, Bo Chan / X" gives Ann Lee and Bo Chan; X is dropped by the length rule in
			// addPersonEntry.
			for (String part : element.getAsString().split("[,;/|]")) addPersonEntry(out, seen, part, null);
		}
		return out;
	}

	/**
	 * A null object, a missing key or a JsonNull value gives "". A JsonArray gives its first
	 * element's text only when that element is a JsonPrimitive, and a JsonPrimitive gives its text;
	 * anything else gives "".
	 */
	public static String stringField(JsonObject json, String key) { return (json == null || !json.has(key) || json.get(key) instanceof JsonNull) ? "" : (json.get(key) instanceof JsonArray ? (json.get(key).getAsJsonArray().size() > 0 && json.get(key).getAsJsonArray().get(0) instanceof JsonPrimitive ? json.get(key).getAsJsonArray().get(0).getAsString() : "") : (json.get(key) instanceof JsonPrimitive ? json.get(key).getAsString() : "")); }

	/**
	 * Episodes of a get_series_info answer by season key, in the answer's order: the "episodes"
	 * object maps each season to an array of episode objects.
	 */
	public static LinkedHashMap<String, List<JsonObject>> seasonEpisodes(JsonObject json) {
		LinkedHashMap<String, List<JsonObject>> out = new LinkedHashMap<>();
		// A missing or non-object "episodes" value yields an empty map.
		if (!json.has("episodes") || !(json.get("episodes") instanceof JsonObject)) return out;
		for (Map.Entry<String, JsonElement> season : json.getAsJsonObject("episodes").entrySet()) {
			if (!(season.getValue() instanceof JsonArray)) continue;
			List<JsonObject> episodes = new ArrayList<>();
			for (JsonElement element : season.getValue().getAsJsonArray()) if (element instanceof JsonObject) episodes.add(element.getAsJsonObject());
			// Non-object entries are skipped and empty seasons are left out, so every kept season
			// has at least one episode. showSeasons relies on this when it reads index 0.
			if (!episodes.isEmpty()) out.put(season.getKey(), episodes);
		}
		return out;
	}
}
