/*
 * Searches one catalogue tab (Live TV, Movies or Series) by name, or filters the favourites when
 * started with "fav". onCreate reads the active playlist and the cached live catalogue, builds the
 * query bar and tab buttons, and sizes poster cards for the grid. It then calls selectTab, and
 * selectTab calls performSearch. Typing, the editor action, the tab buttons and returning to this
 * screen all end in performSearch. Each call rebuilds the result list and a fresh adapter for the
 * current tab. The live tab uses a vertical channel list; the movie and series tabs use a poster
 * grid with the column count worked out in onCreate.
 */
package com.pelmefen.app;

import app.ui.AppState;
import app.ui.CategoryNavBar;
import app.ui.ChannelListAdapter;
import app.ui.ClickDispatcher;
import app.ui.EditorActionHandler;
import app.ui.QueryTextWatcher;
import app.ui.PosterGridAdapter;
import app.ui.SearchCallback;
import app.ui.SearchItemClickListener;
import app.ui.SearchRunnable;
import app.ui.StreamCatalog;
import app.ui.StreamItem;
import app.ui.UiUtils;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/** Search by name in Live TV, Movies or Series; with "fav" it lists the favourites instead. */
public class SearchActivity extends SecureBaseActivity {
    public static final int NO_POSITION = -1;
    public static final String[] TAB_LABELS = {"Live TV", "Movies", "Series"};
    public EditText searchInput;
    public RecyclerView resultsList;
    public final TextView[] tabButtons = new TextView[3];
    /** Runs the search; posted 350 ms after the last keystroke by QueryTextWatcher. */
    public final SearchRunnable searchRunnable = new SearchRunnable(this, 1);
    /** The live catalogue, also what a live result plays from. */
    public StreamCatalog source;
    public long playlistId;
    public boolean favoritesOnly;
    public int tab, cardWidth, columns;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every catalogue and favourites lookup on this screen uses this playlist id.
        playlistId = AppState.getActiveId(this);
        favoritesOnly = getIntent().getBooleanExtra("fav", false);
        // Catalogue kind 0 is live TV, loaded once here; tabs 1 and 2 are fetched from the cache
        // on each search.
        source = StreamCatalog.getCached(this, playlistId, 0);

        LinearLayout col = new LinearLayout(this);
        col.setOrientation(LinearLayout.VERTICAL);
        col.addView(createHeader(favoritesOnly ? "Favourites" : "Search"));
        LinearLayout bar = new LinearLayout(this);
        bar.setPadding(UiUtils.dpToPx(this, 20), 0, UiUtils.dpToPx(this, 20), UiUtils.dpToPx(this, 8));
        searchInput = UiUtils.createEditText(this, favoritesOnly ? "Filter favourites…" : "Search by name…", 3);
        searchInput.setSingleLine(true);
        searchInput.addTextChangedListener(new QueryTextWatcher(1, this));
        searchInput.setOnEditorActionListener(new EditorActionHandler(2, this));
        bar.addView(searchInput, new LinearLayout.LayoutParams(0, UiUtils.dpToPx(this, 44), 1));
        for (int i = 0; i < 3; i++) {
            // Tab i uses chip colour row i + 1, so the tabs match the colours of the nav bar
            // chips, which start one row later.
            tabButtons[i] = UiUtils.createButton(this, TAB_LABELS[i], i + 1, CategoryNavBar.chipColors[i + 1][0], CategoryNavBar.chipColors[i + 1][1]);
            tabButtons[i].setOnClickListener(new ClickDispatcher(i, 2, this));
            LinearLayout.LayoutParams tabLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, UiUtils.dpToPx(this, 44));
            tabLp.setMargins(UiUtils.dpToPx(this, 10), 0, 0, 0);
            bar.addView(tabButtons[i], tabLp);
        }
        col.addView(bar);
        resultsList = new RecyclerView(this);
        resultsList.setPadding(UiUtils.dpToPx(this, 20), 0, UiUtils.dpToPx(this, 20), 0);
        resultsList.setClipToPadding(false);
        col.addView(resultsList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // Poster cards of about 140 dp across the full width.
        int width = getResources().getDisplayMetrics().widthPixels - UiUtils.dpToPx(this, 40);
        // Worked example: a 1920 px screen where 40 dp = 120 px and 140 dp = 420 px gives width
        // 1800, so 1800 / 420 = 4 columns and cardWidth = 450. The grid never has fewer than 2
        // columns, even on a narrow screen.
        columns = Math.max(2, width / UiUtils.dpToPx(this, 140));
        cardWidth = width / columns;
        setContentView(wrapWithOverlay(col));

        int requestedTab = getIntent().getIntExtra("tab", 0);
        // A missing or out-of-range "tab" extra falls back to Live TV.
        selectTab(requestedTab < 0 || requestedTab > 2 ? 0 : requestedTab);
        // Posting delays this run until the input has been attached and laid out.
        if (getIntent().getBooleanExtra("kb", false)) searchInput.post(new SearchRunnable(this, 2));
    }

    /** Back from a detail screen the favourites may have changed. */
    @Override
    public final void onRestart() {
        super.onRestart();
        performSearch();
    }

    /** This screen opens no further search. */
    @Override
    public final int getSelectedTab() { return -1; }

    public final void selectTab(int t) {
        tab = t;
        // The selected tab is fully opaque and the other two are dimmed to half.
        for (int i = 0; i < 3; i++) tabButtons[i].setAlpha(i == t ? 1f : 0.5f);
        // Switching tab runs a new search, and this is also how onCreate runs the first one.
        performSearch();
    }

    /**
     * Lists the items of the current tab whose name holds the query (case-insensitive). Without a
     * query only the favourites view lists anything.
     */
    public final void performSearch() {
        // Locale.ROOT makes the lowercasing the same on every device language, so matching does
        // not depend on locale rules.
        String query = searchInput.getText().toString().trim().toLowerCase(Locale.ROOT);
        StreamCatalog catalog = tab == 0 ? source : StreamCatalog.getCached(this, playlistId, tab);
        ArrayList results = new ArrayList();
        // An empty query in normal search produces an empty list, which still replaces the old
        // adapter and clears the earlier results.
        if (favoritesOnly || !query.isEmpty()) {
            for (StreamItem item : catalog.itemsFor(favoritesOnly ? "fav" : "all")) {
                // In favourites mode an empty query keeps every item, even unnamed ones; an item
                // with a null name never matches a non-empty query.
                if (query.isEmpty() || (item.name != null && item.name.toLowerCase(Locale.ROOT).contains(query))) results.add(item);
            }
        }
        // A new layout manager and adapter are set on every search, so scrolling starts again from
        // the top.
        if (tab == 0) {
            resultsList.setLayoutManager(new LinearLayoutManager(this));
            // Click plays (with the PIN when locked), long-press toggles the favourite.
            ChannelListAdapter adapter = new ChannelListAdapter(this, source, results, new SearchItemClickListener(this, results, source), new SearchCallback(this, 0, results, 1), null);
            // Favourites are read again from the session on each search, so toggles made elsewhere
            // show up.
            adapter.favoriteIds = new HashSet(appSession.getFavorites(playlistId, 0));
            resultsList.setAdapter(adapter);
        } else {
            resultsList.setLayoutManager(new GridLayoutManager(this, columns));
            // Click opens the detail screen, long-press toggles the favourite.
            PosterGridAdapter adapter = new PosterGridAdapter(this, results, cardWidth, new SearchCallback(this, tab, results, 0), new SearchCallback(this, tab, results, 1));
            adapter.favoriteIds = new HashSet(appSession.getFavorites(playlistId, tab));
            resultsList.setAdapter(adapter);
        }
    }
}
