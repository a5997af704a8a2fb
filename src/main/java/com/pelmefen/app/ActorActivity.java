/*
 * Shows one person's page: a header with a photo or coloured initials, the name, lifespan and
 * credits, an About section with biography and known-for titles, and a horizontal list of matching
 * titles from the active playlist. onCreate builds the whole view tree in code from the "name"
 * intent extra. It then starts the person lookup, which the "adult" extra skips, and a playlist
 * search by name alone. loadPerson resets the shared person fields and counts pending loads;
 * renderPerson merges primaryInfo and secondaryInfo, fills the views, and settles loadState once
 * pendingLoads drops to zero, and it may start a second playlist search with aliases and credits.
 * loadFilmography hands a search to a background task, while loadPlaylistMatch and
 * groupPlaylistResults turn stream ids into visible items and fold them into titled groups that
 * are posted back to the UI thread.
 */
package com.pelmefen.app;

import app.ui.ActivityTask2;
import app.ui.ActorBioRunnable;
import app.ui.ActorClickListener;
import app.ui.FilmographyAdapter;
import app.ui.AppSession;
import app.ui.AppState;
import app.ui.ActorUpdateRunnable;
import app.ui.TitleGroup;
import app.ui.OverflowRecyclerView;
import app.ui.InfoLoader;
import app.ui.ActorLookup;
import app.ui.MetadataCache;
import app.ui.PersonInfo;
import app.ui.Playlist;
import app.ui.ScrollFocusListener;
import app.ui.StreamCatalog;
import app.ui.StreamFinder;
import app.ui.StreamItem;
import app.ui.TitledId;
import app.ui.UiUtils;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public class ActorActivity extends SecureBaseActivity {
    /**
     * Values for loadState. The field starts at 0, so DEFAULT_STATE is in effect until loadPerson
     * runs; updateStatus treats it like PLAYABLE_STATE.
     */
    public static final int DEFAULT_STATE = 0;
    private static final int LOADING_STATE = 1;
    private static final int PLAYABLE_STATE = 2;
    private static final int EMPTY_STATE = 3;

    /**
     * personName is the trimmed, non-blank "name" extra and is never changed after onCreate.
     * displayName may be replaced by renderPerson when a preferred English or Latin-only name
     * turns up.
     */
    public String personName;
    public String displayName;
    public String photoUrl;
    public String photoCredit;
    /**
     * Read once in onCreate; it forms the "playlistId:kind" catalog keys and the pid filter of the
     * item query.
     */
    public long playlistId;

    public boolean isTv;
    /**
     * Only true on non-TV devices in portrait orientation. It is fixed at creation, which is why
     * onConfigurationChanged recreates the activity.
     */
    public boolean isPortrait;

    public TextView nameView;
    public TextView roleView;
    public TextView departmentView;
    public TextView initialsView;
    public TextView aboutLabel;
    public TextView bioView;
    public TextView moreButton;
    public TextView knownForView;
    public TextView titleCountView;
    public TextView statusView;
    public TextView filmographyError;
    public TextView creditView;
    public ImageView photoView;
    public OverflowRecyclerView filmographyList;

    /**
     * matchItems is read by updateStatus: an empty list together with playlistLoaded switches the
     * screen to the status message.
     */
    public final ArrayList matchItems = new ArrayList();
    public final ArrayList matchKinds = new ArrayList();
    public final ArrayList matchTitles = new ArrayList();
    public final ArrayList matchCounts = new ArrayList();
    public final ArrayList matchGroups = new ArrayList();

    public boolean isBusy;
    public int pendingLoads;
    public PersonInfo primaryInfo;
    public PersonInfo secondaryInfo;
    public List knownForTitles;
    public boolean playlistLoaded;
    public boolean hasFallback;
    public int loadState = 0;
    public int requestCounter = 0;
    /**
     * Hold the shown biography and its URL. dataSource switches to "TMDB" once any TMDB-flagged
     * info is rendered.
     */
    public String biography = "";
    public String biographySource;
    public String dataSource = "Wikipedia";

    @Override
    public final boolean requiresActivation() {
        return false;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotating a non-TV device rebuilds the activity so that onCreate recomputes isPortrait
        // and lays the header out again; TV devices keep their layout.
        if (!AppState.isTvDevice(this)) {
            recreate();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        personName = getIntent().getStringExtra("name");
        // A missing or blank name leaves nothing to show, so the activity closes before building
        // any views.
        if (personName == null || personName.trim().isEmpty()) {
            finish();
            return;
        }
        personName = personName.trim();
        // chooseName gets the trimmed name and the optional "en" extra, and renderPerson later
        // calls it again with a better candidate.
        displayName = ActorLookup.chooseName(personName, getIntent().getStringExtra("en"));
        photoUrl = getIntent().getStringExtra("photo");
        photoCredit = getIntent().getStringExtra("credit");
        playlistId = AppState.getActiveId(this);
        isTv = AppState.isTvDevice(this);
        isPortrait = !isTv && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        LinearLayout personInfo = isTv ? new LinearLayout(this) : new LinearLayout(this);
        personInfo.setOrientation(isPortrait ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        personInfo.setPadding(
                UiUtils.dpToPx(this, isTv ? 32 : 20),
                UiUtils.dpToPx(this, isTv ? 22 : 12),
                UiUtils.dpToPx(this, isTv ? 24 : 12),
                UiUtils.dpToPx(this, 8.0f));
        LinearLayout infoLeft = new LinearLayout(this);
        infoLeft.setOrientation(LinearLayout.VERTICAL);
        TextView backButton = UiUtils.createTextView(this, "‹", 26.0f, -1, true);
        backButton.setGravity(Gravity.CENTER);
        backButton.setPadding(0, 0, 0, UiUtils.dpToPx(this, 3.0f));
        // StateListDrawable uses the first state that matches, so focused and pressed come first
        // and share the gradient with a white stroke, and the empty state set is added last as the
        // resting default.
        StateListDrawable backDrawable = new StateListDrawable();
        GradientDrawable btnFocused = UiUtils.createGradient(
                -1499549, -34280, UiUtils.dpToPx(this, 21.0f), GradientDrawable.Orientation.LEFT_RIGHT);
        btnFocused.setStroke(UiUtils.dpToPx(this, 2.0f), -1);
        backDrawable.addState(new int[]{android.R.attr.state_focused}, btnFocused);
        backDrawable.addState(new int[]{android.R.attr.state_pressed}, btnFocused);
        backDrawable.addState(new int[0], UiUtils.roundedBackground(UiUtils.dpToPx(this, 21.0f), 872415231));
        backButton.setBackground(backDrawable);
        backButton.setFocusable(true);
        backButton.setClickable(true);
        backButton.setContentDescription("Back");
        backButton.setOnClickListener(new ActorClickListener(this, 0));
        infoLeft.addView(backButton, new LinearLayout.LayoutParams(
                UiUtils.dpToPx(this, 42.0f), UiUtils.dpToPx(this, 42.0f)));
        // Photo size in dp at a 3:4 ratio, using integer division: 150 gives 200, 110 gives 146,
        // and 190 on TV gives 253.
        int photoWidth = isTv ? 190 : (isPortrait ? 110 : 150);
        int photoHeight = photoWidth * 4 / 3;
        FrameLayout photoContainer = new FrameLayout(this);
        // The placeholder colour comes from the name's hash, so the same name gets the same
        // background each time.
        int photoColor = StreamCatalog.categoryColors[Math.abs(personName.hashCode()) % 10];
        photoContainer.setBackground(UiUtils.roundedBackground(UiUtils.dpToPx(this, 14.0f), photoColor));
        photoContainer.setClipToOutline(true);
        photoContainer.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        // The initials sit underneath the ImageView in the same FrameLayout and stay visible until
        // an image is drawn over them. The container's outline clips both to the 14dp rounded
        // background.
        initialsView = UiUtils.createTextView(this, DetailActivity.initials(displayName), isTv ? 56.0f : 42.0f, -1, true);
        initialsView.setGravity(Gravity.CENTER);
        photoContainer.addView(initialsView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        photoView = new ImageView(this);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photoContainer.addView(photoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        photoContainer.setOnClickListener(new ActorClickListener(this, 1));
        LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(
                UiUtils.dpToPx(this, photoWidth), UiUtils.dpToPx(this, photoHeight));
        photoParams.topMargin = UiUtils.dpToPx(this, 12.0f);
        LinearLayout infoRight = new LinearLayout(this);
        infoRight.setOrientation(LinearLayout.VERTICAL);
        nameView = UiUtils.createTextView(this, displayName, isTv ? 26.0f : 21.0f, -1, true);
        nameView.setPadding(0, UiUtils.dpToPx(this, 10.0f), 0, 0);
        infoRight.addView(nameView);
        roleView = UiUtils.createTextView(this, "Actor", isTv ? 15.0f : 13.5f, -13184, true);
        infoRight.addView(roleView);
        departmentView = UiUtils.createTextView(this, "", isTv ? 14.0f : 12.5f, -1140850689, false);
        departmentView.setVisibility(View.GONE);
        infoRight.addView(departmentView);
        creditView = UiUtils.createTextView(this, "", isTv ? 11.5f : 10.0f, -1996488705, false);
        creditView.setPadding(0, UiUtils.dpToPx(this, 8.0f), 0, 0);
        creditView.setMaxLines(3);
        creditView.setEllipsize(TextUtils.TruncateAt.END);
        creditView.setVisibility(View.GONE);
        infoRight.addView(creditView);
        // In portrait the photo and the text column sit side by side inside infoLeft. In landscape
        // they stack in a left column that is 30dp wider than the photo, with the About section
        // beside it.
        if (isPortrait) {
            LinearLayout photoRow = new LinearLayout(this);
            photoRow.addView(photoContainer, photoParams);
            infoRight.setPadding(UiUtils.dpToPx(this, 16.0f), UiUtils.dpToPx(this, 12.0f), 0, 0);
            photoRow.addView(infoRight, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            infoLeft.addView(photoRow);
        } else {
            infoLeft.addView(photoContainer, photoParams);
            infoLeft.addView(infoRight, new LinearLayout.LayoutParams(UiUtils.dpToPx(this, photoWidth + 30), LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        LinearLayout.LayoutParams headerParams = isPortrait
                ? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                : new LinearLayout.LayoutParams(UiUtils.dpToPx(this, photoWidth + 30), LinearLayout.LayoutParams.WRAP_CONTENT);
        personInfo.addView(infoLeft, headerParams);
        LinearLayout aboutSection = new LinearLayout(this);
        aboutSection.setOrientation(LinearLayout.VERTICAL);
        aboutSection.setPadding(isPortrait ? 0 : UiUtils.dpToPx(this, isTv ? 32 : 24), UiUtils.dpToPx(this, isPortrait ? 10 : 0), 0, 0);
        aboutLabel = UiUtils.createTextView(this, "About", isTv ? 15.0f : 13.5f, -1711276033, false);
        aboutSection.addView(aboutLabel);
        bioView = UiUtils.createTextView(this, "", isTv ? 16.0f : 14.5f, -285212673, false);
        bioView.setMaxLines(3);
        bioView.setEllipsize(TextUtils.TruncateAt.END);
        bioView.setLineSpacing(0.0f, 1.15f);
        bioView.setPadding(0, UiUtils.dpToPx(this, 3.0f), 0, 0);
        aboutSection.addView(bioView);
        moreButton = UiUtils.createTextView(this, "More ▾", isTv ? 15.0f : 13.5f, -49023, true);
        moreButton.setPadding(UiUtils.dpToPx(this, 2.0f), UiUtils.dpToPx(this, 4.0f), UiUtils.dpToPx(this, 12.0f), UiUtils.dpToPx(this, 4.0f));
        moreButton.setFocusable(true);
        moreButton.setClickable(true);
        moreButton.setBackground(UiUtils.createSelector(this));
        moreButton.setVisibility(View.GONE);
        moreButton.setOnClickListener(new ActorClickListener(this, 2));
        aboutSection.addView(moreButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        knownForView = UiUtils.createTextView(this, "", isTv ? 14.0f : 12.5f, -855638017, false);
        knownForView.setMaxLines(2);
        knownForView.setEllipsize(TextUtils.TruncateAt.END);
        knownForView.setPadding(0, UiUtils.dpToPx(this, 4.0f), 0, 0);
        knownForView.setVisibility(View.GONE);
        aboutSection.addView(knownForView);
        // The About label and the biography stay hidden until renderPerson has a non-empty
        // biography to show.
        aboutLabel.setVisibility(View.GONE);
        bioView.setVisibility(View.GONE);
        LinearLayout playlistHeader = new LinearLayout(this);
        playlistHeader.setGravity(Gravity.BOTTOM);
        playlistHeader.setPadding(0, UiUtils.dpToPx(this, isTv ? 16.0f : 10.0f), 0, UiUtils.dpToPx(this, 6.0f));
        playlistHeader.addView(UiUtils.createTextView(this, "In your playlist", isTv ? 19.0f : 16.0f, -1, true));
        titleCountView = UiUtils.createTextView(this, "", isTv ? 14.0f : 12.5f, -1711276033, false);
        titleCountView.setPadding(UiUtils.dpToPx(this, 6.0f), 0, 0, UiUtils.dpToPx(this, 1.0f));
        playlistHeader.addView(titleCountView);
        aboutSection.addView(playlistHeader);
        // The horizontal list is 1.5 poster heights plus room for captions: 150*3/2+104 = 329dp on
        // TV and 112*3/2+92 = 260dp elsewhere.
        LinearLayoutManager layoutManager = new FocusLM.Linear(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filmographyList = new OverflowRecyclerView(this, false);
        FocusLM.setup(filmographyList, layoutManager);
        filmographyList.setClipToPadding(false);
        filmographyList.setPadding(UiUtils.dpToPx(this, 4.0f), UiUtils.dpToPx(this, 4.0f), UiUtils.dpToPx(this, 16.0f), UiUtils.dpToPx(this, 4.0f));
        int posterHeight = isTv ? 150 : 112;
        aboutSection.addView(filmographyList, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(this, posterHeight * 3 / 2 + (isTv ? 104 : 92))));
        statusView = UiUtils.createTextView(this, "", 14.0f, -1426063361, false);
        statusView.setTag("none");
        aboutSection.addView(statusView);
        // Shown by renderPerson when the lookup settles in EMPTY_STATE; its retry action is an
        // ActorBioRunnable.
        filmographyError = createRetryView("Couldn't load the filmography", isTv ? 15.0f : 13.5f,
                new ActorBioRunnable(this, 3));
        filmographyError.setVisibility(View.GONE);
        aboutSection.addView(filmographyError, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        personInfo.addView(aboutSection,
                isPortrait ? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        : new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        // This replaces the 8dp bottom padding set earlier with more space below the playlist
        // section, keeping the other three sides unchanged.
        personInfo.setPadding(personInfo.getPaddingLeft(), personInfo.getPaddingTop(),
                personInfo.getPaddingRight(), UiUtils.dpToPx(this, isTv ? 28.0f : 24.0f));
        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        scrollView.setVerticalScrollBarEnabled(!isTv);
        scrollView.setClipToPadding(false);
        scrollView.addView(personInfo, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // On TV the credit line becomes a focus target styled with the selector and fitted with a
        // ScrollFocusListener bound to the ScrollView.
        if (isTv) {
            creditView.setFocusable(true);
            creditView.setBackground(UiUtils.createSelector(this));
            creditView.setOnFocusChangeListener(new ScrollFocusListener(scrollView));
        }
        setContentView(wrapWithOverlay(scrollView));
        filmographyList.setAdapter(new FilmographyAdapter(this, posterHeight));
        setPendingFocus(backButton);
        // A photo passed in the intent is loaded right away. Otherwise renderPerson may take the
        // photo from the fetched info.
        if (photoUrl != null) {
            RequestBuilder photoLoader = Glide.with(getApplicationContext()).load(photoUrl)
                    .centerCrop();
            photoLoader.into(photoView);
            updatePhotoCredit();
        }
        // Adult titles skip the person lookup, but the playlist search below still runs using
        // personName only.
        if (!getIntent().getBooleanExtra("adult", false)) {
            loadPerson();
        }
        // This first search has no PersonInfo, so it matches on the name alone with no credit
        // titles.
        loadFilmography(statusView, null);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final int getSelectedTab() {
        return 1;
    }

    /**
     * This replaces the credit text entirely, so a "Data: TMDB" line added by renderPerson is lost
     * each time this runs; renderPerson adds it back after calling it.
     */
    public final void updatePhotoCredit() {
        if (photoCredit == null || photoCredit.isEmpty()) {
            creditView.setVisibility(View.GONE);
        } else {
            creditView.setText("Photo: " + photoCredit);
            creditView.setVisibility(View.VISIBLE);
        }
    }

    public final void updateStatus() {
        // This only acts when the playlist search has finished with no matches; otherwise it
        // leaves the list and the status views alone. Any state other than LOADING and EMPTY,
        // DEFAULT included, shows the "no other movies" text.
        if (playlistLoaded && matchItems.isEmpty()) {
            filmographyList.setVisibility(View.GONE);
            statusView.setVisibility(View.VISIBLE);
            if (loadState == LOADING_STATE) {
                titleCountView.setText("· searching…");
                statusView.setText("Searching your playlist for " + displayName + "…");
            } else {
                titleCountView.setText("· 0 titles");
                statusView.setText(loadState == EMPTY_STATE
                        ? "Nothing found in this playlist yet."
                        : "No other movies or series with " + displayName + " in this playlist.");
            }
        }
    }

    /**
     * This resets both info slots and the fallback flag before starting loads, so renderPerson
     * never merges results from an earlier attempt.
     */
    public final void loadPerson() {
        loadState = LOADING_STATE;
        filmographyError.setVisibility(View.GONE);
        updateStatus();
        primaryInfo = null;
        secondaryInfo = null;
        hasFallback = false;
        final boolean useTmdb = MetadataCache.hasApiKey(this);
        // Each started load is counted here. renderPerson decrements the count and only settles
        // loadState at zero or below, so every started load must end in exactly one renderPerson
        // call. The second loader is started only when a TMDB API key is present.
        pendingLoads = useTmdb ? 2 : 1;
        runWithTimeout(new InfoLoader(this, 0), new ActorBioRunnable(this, 4));
        if (useTmdb) {
            runWithTimeout(new InfoLoader(this, 1), new ActorBioRunnable(this, 0));
        }
    }

    /**
     * This merges the two info slots, updates the header and About views from the result, and on
     * the last pending load sets loadState and the error view.
     */
    public final void renderPerson() {
        boolean isEmpty;
        pendingLoads--;
        PersonInfo info = primaryInfo;
        PersonInfo wikiInfo = secondaryInfo;
        // If only one slot is filled, it is used as is. When both are present, a merged copy takes
        // born, died, description and biography from primaryInfo when non-null, otherwise from
        // secondaryInfo. biographyUrl always comes from secondaryInfo and knownFor always from
        // primaryInfo.
        if (info == null) {
            info = wikiInfo;
        } else {
            if (wikiInfo != null) {
                PersonInfo merged = new PersonInfo();
                merged.name = info.name;
                merged.fromTmdb = true;
                merged.photoUrl = info.photoUrl;
                merged.photoCredit = info.photoCredit;
                merged.born = info.born != null ? info.born : wikiInfo.born;
                merged.died = info.died != null ? info.died : wikiInfo.died;
                merged.description = info.description != null ? info.description : wikiInfo.description;
                merged.biography = info.biography != null ? info.biography : wikiInfo.biography;
                merged.biographyUrl = wikiInfo.biographyUrl;
                merged.knownFor = info.knownFor;
                // The merged info counts as failed only when both sources failed.
                merged.failed = info.failed && wikiInfo.failed;
                if (wikiInfo.englishName != null && !wikiInfo.englishName.trim().isEmpty()) {
                    merged.englishName = wikiInfo.englishName;
                } else {
                    merged.englishName = info.englishName;
                }
                // Aliases are deduplicated in insertion order with secondary ones first. Credits
                // list primary entries first, and entries with a null title are dropped.
                LinkedHashSet aliases = new LinkedHashSet(wikiInfo.aliases);
                aliases.addAll(info.aliases);
                merged.aliases = new ArrayList<>(aliases);
                HashSet seen = new HashSet();
                for (List<TitledId> source : new List[]{info.credits, wikiInfo.credits}) {
                    if (source != null) {
                        for (TitledId entry : source) {
                            if (entry != null && entry.title != null
                                    && seen.add(entry.title.toLowerCase(Locale.ROOT) + "|" + entry.id)) {
                                merged.credits.add(entry);
                            }
                        }
                    }
                }
                info = merged;
            }
        }
        // The label lets a name mismatch skip every view update below while still reaching the
        // pendingLoads check at the end.
        showPerson:
        if (info != null && !destroyed) {
            if (info.name != null && !info.fromTmdb) {
                boolean sameName;
                if (personName == null) {
                    sameName = false;
                } else {
                    // Both names get NFKC normalization, lose zero-width, direction and joiner
                    // marks, BOM and U+0640, have their whitespace runs collapsed, and are trimmed
                    // and lowercased. "Jean  Reno" and "jean reno" therefore compare equal.
                    Normalizer.Form form = Normalizer.Form.NFKC;
                    String source = Normalizer.normalize(info.name, form)
                            .replaceAll("[\\u200B-\\u200F\\u2060\\uFEFF\\u0640]", "").replaceAll("\\s+", " ").trim();
                    sameName = source.toLowerCase(Locale.ROOT)
                            .equals(Normalizer.normalize(personName, form)
                                    .replaceAll("[\\u200B-\\u200F\\u2060\\uFEFF\\u0640]", "").replaceAll("\\s+", " ").trim()
                                    .toLowerCase(Locale.ROOT));
                }
                if (!sameName) {
                    // Non-TMDB data describing a differently named person is ignored.
                    break showPerson;
                }
            }
            String preferredName = null;
            // An explicit English name wins. Without one, the first non-blank alias that
            // ActorLookup accepts as Latin-only is used. If none qualifies, chooseName gets null.
            if (info.englishName == null || info.englishName.trim().isEmpty()) {
                for (Object alias : info.aliases) {
                    String candidate = (String) alias;
                    if (candidate != null && ActorLookup.isLatinOnly(candidate) && !candidate.trim().isEmpty()) {
                        preferredName = candidate;
                        break;
                    }
                }
            } else {
                preferredName = info.englishName;
            }
            String newDisplayName = ActorLookup.chooseName(personName, preferredName);
            // Name and initials are rewritten only when the chosen name actually differs, which
            // avoids needless text updates.
            if (!newDisplayName.equals(displayName)) {
                displayName = newDisplayName;
                nameView.setText(displayName);
                initialsView.setText(DetailActivity.initials(displayName));
            }
            // Aliases or credits allow a wider search, so a new filmography request replaces the
            // name-only one started in onCreate.
            if (!info.aliases.isEmpty() || !info.credits.isEmpty()) {
                loadFilmography(statusView, info);
            }
            // A photo from the intent always takes priority. The fetched photo and its credit are
            // only used when none was given.
            if (photoUrl == null && info.photoUrl != null) {
                photoUrl = info.photoUrl;
                photoCredit = info.photoCredit;
                Glide.with(getApplicationContext()).load(photoUrl)
                        .centerCrop().into(photoView);
                updatePhotoCredit();
            }
            // Builds text like "born 1962 · died 2020"; either part is left out when formatYear
            // returns an empty string.
            StringBuilder lifespan = new StringBuilder();
            String birth = ActorLookup.formatYear(info.born);
            if (!birth.isEmpty()) {
                lifespan.append("born ").append(birth);
            }
            String death = ActorLookup.formatYear(info.died);
            if (!death.isEmpty()) {
                lifespan.append(lifespan.length() > 0 ? " · " : "").append("died ").append(death);
            }
            String lifespanStr = lifespan.toString();
            roleView.setText(lifespanStr.isEmpty() ? "Actor" : "Actor · " + lifespanStr);
            if (info.description != null && !info.description.isEmpty()) {
                departmentView.setText(info.description);
                departmentView.setVisibility(View.VISIBLE);
            }
            if (info.fromTmdb) {
                dataSource = "TMDB";
                // The photo is credited to TMDB only when no credit exists and the shown URL is
                // the one this info supplied.
                if (photoCredit == null && info.photoUrl != null
                        && photoUrl != null && photoUrl.equals(info.photoUrl)) {
                    photoCredit = "TMDB";
                }
                updatePhotoCredit();
                String currentCredit = creditView.getText().toString();
                if (!currentCredit.contains("Data: TMDB")) {
                    // If the credit view is hidden, any old text is replaced rather than appended
                    // to, so "Data: TMDB" then stands alone.
                    creditView.setText((creditView.getVisibility() == View.VISIBLE ? currentCredit + "\n" : "") + "Data: TMDB");
                }
                creditView.setVisibility(View.VISIBLE);
            }
            if (info.knownFor != null && !info.knownFor.isEmpty()) {
                knownForTitles = info.knownFor;
                // The bold span covers only the 11-character "Known for  " prefix. Titles follow,
                // joined by " · ", for example "Known for  Heat · Ronin".
                SpannableStringBuilder knownForText = new SpannableStringBuilder("Known for  ");
                knownForText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, knownForText.length(), 0);
                StringBuilder joined = new StringBuilder();
                Iterator titles = info.knownFor.iterator();
                if (titles.hasNext()) {
                    while (true) {
                        joined.append((CharSequence) titles.next());
                        if (!titles.hasNext()) {
                            break;
                        }
                        joined.append(" · ");
                    }
                }
                knownForText.append(joined.toString());
                knownForView.setText(knownForText);
                knownForView.setVisibility(View.VISIBLE);
            }
            if (info.biography != null && !info.biography.isEmpty()) {
                biography = info.biography;
                biographySource = info.biographyUrl;
                aboutLabel.setText(info.fromTmdb ? "About · TMDB" : "About · Wikipedia");
                aboutLabel.setVisibility(View.VISIBLE);
                bioView.setText(info.biography);
                bioView.setVisibility(View.VISIBLE);
                // Queued on the view so it runs later on the UI thread, after the new text has
                // been set.
                bioView.post(new ActorBioRunnable(this, 1));
            }
        }
        // Once all loads are in, no info gives EMPTY only if hasFallback is set. With info, a
        // failed merge or a fallback with no credits gives EMPTY, and anything else gives
        // PLAYABLE.
        if (pendingLoads <= 0) {
            if (info == null) {
                isEmpty = hasFallback;
            } else {
                isEmpty = info.failed || (hasFallback && info.credits.isEmpty());
            }
            loadState = isEmpty ? EMPTY_STATE : PLAYABLE_STATE;
            filmographyError.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            updateStatus();
        }
    }

    public final void loadFilmography(TextView statusView, PersonInfo wikiInfo) {
        this.statusView = statusView;
        // Each call takes a new, higher request id that travels with its task.
        // groupPlaylistResults later passes its id on to ActorUpdateRunnable.
        final int requestId = ++requestCounter;
        // personName always comes first, followed by each alias not already present; the check is
        // an exact, case-sensitive string comparison.
        ArrayList<String> allNames = new ArrayList<>();
        allNames.add(personName);
        if (wikiInfo != null) {
            for (String name : wikiInfo.aliases) {
                if (!allNames.contains(name)) {
                    allNames.add(name);
                }
            }
        }
        List searchTitles = wikiInfo == null ? Collections.emptyList() : wikiInfo.credits;
        runOnAuxExecutor(new ActivityTask2(this, allNames, searchTitles, requestId, 1));
    }

    public final void loadPlaylistMatch(final int kind, final long streamId, final StreamCatalog[] catCaches,
                                        final List results, final List kinds, final Set seenIds) {
        // The "kind:streamId" key makes a repeated id a no-op, so one stream is never added twice
        // within one search.
        if (!seenIds.add(kind + ":" + streamId)) {
            return;
        }
        // catCaches holds one catalog per kind for the current search, so kind must be a valid
        // index into it. An empty slot is filled once, from a loaded catalog, from a pending one
        // if the loaded one is missing or stale, or from a new one.
        StreamCatalog catCache = catCaches[kind];
        if (catCache == null) {
            // Catalogs are shared per playlist and kind, for example "7:1" for kind 1 of playlist
            // 7. Every access to the static maps is made under the StreamCatalog class lock.
            String cacheKey = playlistId + ":" + kind;
            synchronized (StreamCatalog.class) {
                catCache = StreamCatalog.instances.get(cacheKey);
                if (catCache == null || StreamCatalog.staleKeys.contains(cacheKey)) {
                    catCache = StreamCatalog.pendingInstances.get(cacheKey);
                }
            }
            // With no catalog at all, a new one is registered as pending for "playlistId:kind", so
            // later calls reuse it rather than building another.
            if (catCache == null) {
                catCache = new StreamCatalog(this, playlistId, kind, 0);
                synchronized (StreamCatalog.class) {
                    StreamCatalog.pendingInstances.put(cacheKey, catCache);
                }
            }
            catCaches[kind] = catCache;
        }
        StreamCatalog loadedCatalog;
        // The fast path only looks in the loaded catalog's index, even when it is listed as stale;
        // pending or newly built catalogs are used only for the visibility checks below.
        synchronized (StreamCatalog.class) {
            loadedCatalog = StreamCatalog.instances.get(playlistId + ":" + kind);
        }
        StreamItem match = loadedCatalog == null ? null : loadedCatalog.index.findItem(streamId);
        if (match == null) {
            // Not in a loaded catalog: read the single item from the database.
            Playlist playlist = appSession.getPlaylist(playlistId);
            // Archive playback is allowed when the playlist is Xtream or cannot be found. An item
            // only gets hasArchive when its archive column is 1 and this holds.
            boolean archiveAllowed = playlist == null || playlist.isXtream();
            // Try-with-resources closes the cursor even if reading a column throws.
            try (Cursor cursor = appSession.getReadableDatabase()
                    .rawQuery("SELECT sid,num,name,logo,cid,ext,added,rating,year,epg,archive,adays,url FROM items WHERE pid=? AND kind=? AND sid=?",
                            new String[]{"" + playlistId, "" + kind, "" + streamId})) {
                if (cursor.moveToNext()) {
                    match = new StreamItem();
                    match.kind = kind;
                    match.id = cursor.getLong(0);
                    match.number = cursor.getInt(1);
                    match.name = AppSession.getStringOrEmpty(cursor, 2);
                    match.logoUrl = cursor.isNull(3) ? null : cursor.getString(3);
                    match.categoryId = cursor.isNull(4) ? "" : cursor.getString(4);
                    match.containerExtension = cursor.isNull(5) ? null : cursor.getString(5);
                    match.added = cursor.getLong(6);
                    match.rating = cursor.getFloat(7);
                    match.year = cursor.getInt(8);
                    if (!cursor.isNull(9)) {
                        cursor.getString(9);
                    }
                    match.hasArchive = cursor.getInt(10) == 1 && archiveAllowed;
                    match.archiveDays = cursor.getInt(11);
                    match.directUrl = cursor.isNull(12) ? null : cursor.getString(12);
                }
            }
        }
        // An item is kept only if its catalog shows it, AppState allows it, and it is not a hidden
        // adult item. results and kinds grow together so that index i in one always matches index
        // i in the other.
        if (match != null && catCache.isVisible(match)
                && AppState.canWatchProgramme(catCache, match) && !catCache.isHiddenAdult(match)) {
            results.add(match);
            kinds.add(Integer.valueOf(kind));
        }
    }

    /**
     * Groups matched items by kind and title, picks one item per group to show, and posts the
     * result to the UI thread. results and kinds must be parallel lists of the same length.
     */
    public final void groupPlaylistResults(int requestId, ArrayList results, ArrayList kinds,
                                           List wikiTitles, boolean fromWiki) {
        String uiLanguage = Locale.getDefault().getLanguage();
        Pattern removeCodePrefix = StreamFinder.codePrefix;
        HashMap wikiNameByVariant = new HashMap();
        Pattern removeBrackets = StreamFinder.bracketTags;
        // This maps each normalized credit title, with its bracket tags first turned into spaces,
        // to the original title. The first credit wins on a collision, and empty normalized titles
        // are skipped.
        if (wikiTitles != null) {
            for (Object titleObj : wikiTitles) {
                TitledId titledId = (TitledId) titleObj;
                String cleanedName = removeBrackets.matcher(titledId.title).replaceAll(" ");
                String normalised = StreamFinder.normalizeTitle(cleanedName);
                if (!normalised.isEmpty() && !wikiNameByVariant.containsKey(normalised)) {
                    wikiNameByVariant.put(normalised, titledId.title);
                }
            }
        }
        ArrayList groups = new ArrayList();
        HashMap groupsByKey = new HashMap();
        for (int i = 0; i < results.size(); i++) {
            StreamItem item = (StreamItem) results.get(i);
            Integer kind = (Integer) kinds.get(i);
            String wikiDisplayName = null;
            String nameForGrouping = null;
            List<String> variants = StreamFinder.extractTitleVariants(item.name);
            // The first of the item's title variants that matches a credit sets both the grouping
            // key and the credit's title as the label.
            for (String variant : variants) {
                wikiDisplayName = (String) wikiNameByVariant.get(variant);
                if (wikiDisplayName != null) {
                    nameForGrouping = variant;
                    break;
                }
            }
            if (nameForGrouping == null) {
                // No wiki title matched: group by the last title variant and label with
                // the cleaned item name, without code prefix and trailing year/separators.
                nameForGrouping = variants.isEmpty() ? "" : variants.get(variants.size() - 1);
                wikiDisplayName = "";
                String rawName = item.name;
                if (rawName != null) {
                    String withoutTags = removeBrackets.matcher(rawName).replaceAll(" ");
                    String collapsed = withoutTags.replaceAll("\\s+", " ").trim();
                    collapsed = StreamFinder.stripPrefix(collapsed, removeCodePrefix);
                    String withoutYear = StreamFinder.yearSuffix.matcher(collapsed).replaceAll("");
                    // Trailing spaces, dashes, pipes, colons and open parentheses left behind by
                    // removing the year are trimmed. If that empties the name, the collapsed name
                    // is used instead.
                    String withoutPipes = withoutYear.replaceAll("[\\s\\-|:(]+$", "").trim();
                    wikiDisplayName = withoutPipes.isEmpty() ? collapsed : withoutPipes;
                }
            }
            // Items without any title variant group by "#" plus their id, so they never merge with
            // others.
            nameForGrouping = nameForGrouping.isEmpty() ? "#" + item.id : nameForGrouping;

            int year = item.year > 0 ? item.year : StreamFinder.parseYear(item.name);
            // Groups are keyed by kind and title, so a movie and a series with the same title stay
            // apart.
            String groupKey = kind + ":" + nameForGrouping;
            ArrayList possibleGroups = (ArrayList) groupsByKey.get(groupKey);
            if (possibleGroups == null) {
                possibleGroups = new ArrayList(2);
                groupsByKey.put(groupKey, possibleGroups);
            }
            TitleGroup existingGroup = null;
            for (int j = 0; j < possibleGroups.size(); j++) {
                TitleGroup possibleGroup = (TitleGroup) possibleGroups.get(j);
                // An existing group is reused unless both years are known and differ by more than
                // one. For a 2010 group, a 2011 item joins it, while a 2013 item starts a new
                // group under the same key.
                if (possibleGroup.position > 0 && year > 0 && Math.abs(possibleGroup.position - year) > 1) {
                    continue;
                }
                existingGroup = possibleGroup;
                break;
            }
            // A new group takes its title from the first item that creates it and is added to
            // groups, which keeps the order of first appearance.
            if (existingGroup == null) {
                existingGroup = new TitleGroup();
                existingGroup.kind = kind;
                existingGroup.title = wikiDisplayName;
                possibleGroups.add(existingGroup);
                groups.add(existingGroup);
            }
            // position stores the group's year. The first item with a known year sets it, and
            // later items do not change it.
            if (existingGroup.position <= 0) {
                existingGroup.position = year;
            }
            existingGroup.items.add(item);
            existingGroup.entries.add(kind);
        }
        // Each group shows the item whose code prefix best fits the UI language.
        Iterator groupIterator = groups.iterator();
        while (true) {
            TitleGroup group;
            int score;
            if (!groupIterator.hasNext()) {
                break;
            }
            group = (TitleGroup) groupIterator.next();
            // Starting at -1 means the first item always becomes the source, and the strict >
            // keeps the earlier item on ties.
            int sourceScore = -1;
            for (int i = 0; i < group.items.size(); i++) {
                StreamItem item = (StreamItem) group.items.get(i);
                score = 0;
                HashSet nameTokens = new HashSet();
                String name = item.name != null ? item.name : "";
                name = removeBrackets.matcher(name).replaceAll(" ").trim();
                String withoutPrefix = StreamFinder.stripPrefix(name, removeCodePrefix);
                // Only the part removed by the code prefix pattern is split into uppercase
                // alphanumeric tokens, for example "DE|" gives {"DE"}.
                if (withoutPrefix.length() < name.length()) {
                    String prefix = name.substring(0, name.length() - withoutPrefix.length());
                    String[] tokens = prefix.toUpperCase(Locale.ROOT).split("[^A-Z0-9]+");
                    for (String token : tokens) {
                        if (!token.isEmpty()) {
                            nameTokens.add(token);
                        }
                    }
                }
                String uiLanguageUpper = uiLanguage == null ? "EN" : uiLanguage.toUpperCase(Locale.ROOT);
                // Scoring: +4 for the UI language token, +2 for EN, +1 for no prefix at all, +1
                // for a logo. With German UI, "DE| X" with a logo scores 5 and beats "EN| X" at 2.
                // With English UI, an EN prefix scores 6.
                if (nameTokens.contains(uiLanguageUpper)) {
                    score += 4;
                }
                if (nameTokens.contains("EN")) {
                    score += 2;
                }
                if (nameTokens.isEmpty()) {
                    score++;
                }
                if (item.logoUrl != null && !item.logoUrl.isEmpty()) {
                    score++;
                }
                if (score > sourceScore) {
                    sourceScore = score;
                    group.source = item;
                }
            }
        }
        // The groups are posted to the UI thread together with the request id, so the update can
        // be matched to the search that produced it.
        postToMain(new ActorUpdateRunnable(this, requestId, fromWiki, groups, results, statusView));
    }
}
