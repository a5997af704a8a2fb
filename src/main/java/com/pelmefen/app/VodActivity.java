package com.pelmefen.app;

import app.dispatch.ActionTask;
import app.ui.ActivityTask;
import app.ui.AppState;
import app.ui.Category;
import app.ui.CategoryNavBar;
import app.ui.CategoryAdapter;
import app.ui.ClickListener;
import app.ui.OverflowRecyclerView;
import app.ui.OrderArrayAdapter;
import app.ui.OrderSelectionListener;
import app.ui.PosterGridAdapter;
import app.ui.SortComparator;
import app.ui.StreamCatalog;
import app.ui.UiUtils;
import app.ui.VodActivityTask;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Movies (kind 1) or series (kind 2): the category list on the left and the poster grid. */
public class VodActivity extends SecureBaseActivity {
    public static final int NONE = -1;
    /** Labels of the "order<kind>" preference; 1 to 4 map to SortComparator kinds 3 to 6. */
    public static final String[] ORDER_LABELS = {"Default", "Rating", "Year", "Recently added", "Name"};
    public int contentKind;
    /** The active playlist id the catalogue, favourites and history are read for. */
    public long playlistId;
    /** The bound catalogue; null until the first load has landed. */
    public StreamCatalog catalog;
    public List allItems = new ArrayList();
    public CategoryAdapter categoryAdapter;
    public PosterGridAdapter itemAdapter;
    public OverflowRecyclerView categoryList, posterGrid;
    public CategoryNavBar filterBar;
    public TextView messageView, errorView;
    public String selectedCategory = "all";
    public String pendingCategory, initialCategory;
    public int cardWidth, gridFocusIndex, leftFocusIndex;
    public boolean loadRequested, progressRequested;
    public final VodActivityTask loadingTimeoutTask = new VodActivityTask(this, 0);
    public final VodActivityTask slowLoadTask = new VodActivityTask(this, 3);
    public final VodActivityTask pendingSelectTask = new VodActivityTask(this, 5);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentKind = getIntent().getIntExtra("kind", 1);
        playlistId = AppState.getActiveId(this);
        initialCategory = getIntent().getStringExtra("cat");
        boolean tv = AppState.isTvDevice(this);

        LinearLayout col = new LinearLayout(this);
        col.setOrientation(LinearLayout.VERTICAL);
        // The nav bar's chips run one ahead of selectedIndex, so kind 1 lights "Movies" and 2 "Series".
        filterBar = new CategoryNavBar(this, contentKind);
        Spinner orderSpinner = new Spinner(this);
        orderSpinner.setAdapter(new OrderArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, ORDER_LABELS));
        orderSpinner.setSelection(Math.min(prefs.getInt("order" + contentKind, 0), ORDER_LABELS.length - 1));
        orderSpinner.setOnItemSelectedListener(new OrderSelectionListener(this));
        col.addView(filterBar.buildHeader(orderSpinner));
        filterBar.focusDownAction = new VodActivityTask(this, 7);

        LinearLayout body = new LinearLayout(this);
        body.setPadding(UiUtils.dpToPx(this, 12), UiUtils.dpToPx(this, 8), UiUtils.dpToPx(this, 12), 0);
        col.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        categoryList = new OverflowRecyclerView(this, false);
        categoryList.setLayoutManager(new LinearLayoutManager(this));
        int leftDp = tv ? 250 : 210;
        body.addView(filterBar.buildSearchLayout(categoryList), new LinearLayout.LayoutParams(UiUtils.dpToPx(this, leftDp), LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout right = new LinearLayout(this);
        right.setOrientation(LinearLayout.VERTICAL);
        right.setPadding(UiUtils.dpToPx(this, 12), 0, 0, 0);
        body.addView(right, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        TextView jumpButton = UiUtils.createButton(this, "Jump to category", 7, 0xFF5E35B1, 0xFF8E24AA);
        jumpButton.setTextSize(13);
        jumpButton.setOnClickListener(new ClickListener(3, this));
        LinearLayout.LayoutParams jumpLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, UiUtils.dpToPx(this, 34));
        jumpLp.setMargins(0, 0, 0, UiUtils.dpToPx(this, 6));
        right.addView(jumpButton, jumpLp);

        FrameLayout gridFrame = new FrameLayout(this);
        right.addView(gridFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // Card width: the space right of the category column split into columns of about 150 dp.
        int gridWidth = getResources().getDisplayMetrics().widthPixels - UiUtils.dpToPx(this, leftDp + 36);
        int columns = Math.max(2, gridWidth / UiUtils.dpToPx(this, tv ? 150 : 130));
        cardWidth = gridWidth / columns;
        posterGrid = new OverflowRecyclerView(this, false);
        posterGrid.setLayoutManager(new GridLayoutManager(this, columns));
        gridFrame.addView(posterGrid, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        messageView = UiUtils.createTextView(this, "", 16, 0xCCFFFFFF, false);
        messageView.setVisibility(View.GONE);
        gridFrame.addView(messageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView = createRetryView("Couldn't load this list", 15, new VodActivityTask(this, 1));
        errorView.setVisibility(View.GONE);
        gridFrame.addView(errorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        setContentView(wrapWithOverlay(col));
        // The first frame is drawn before the catalogue load starts.
        mainHandler.post(new VodActivityTask(this, 1));
    }

    @Override
    public final int getSelectedTab() { return contentKind; }

    @Override
    public final void onRestart() {
        super.onRestart();
        // Back from a detail screen: progress and favourites may have changed, and focus returns
        // to where it was.
        if (catalog != null && itemAdapter != null) {
            runOnAuxExecutor(new VodActivityTask(this, 6));
            posterGrid.post(new VodActivityTask(this, 7));
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        View focused = getCurrentFocus();
        if (focused != null) {
            int position = AppState.positionOf(posterGrid, focused);
            if (position >= 0) gridFocusIndex = position;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (filterBar.onKeyEvent(event)) return true;
        return super.dispatchKeyEvent(event);
    }

    /** Starts the catalogue load once; the notices show only while it has not landed. */
    public final void loadContent() {
        if (loadRequested) return;
        loadRequested = true;
        errorView.setVisibility(View.GONE);
        mainHandler.postDelayed(loadingTimeoutTask, 400);
        mainHandler.postDelayed(slowLoadTask, 8000);
        runOnAuxExecutor(new VodActivityTask(this, 2));
    }

    /** Puts allItems into the grid in the order chosen in the spinner. */
    public final void refreshList() {
        // The spinner reports its first selection before the catalogue is bound.
        if (itemAdapter == null) return;
        ArrayList list = new ArrayList(allItems);
        int order = prefs.getInt("order" + contentKind, 0);
        // Order 0 keeps the catalogue order.
        if (order > 0) Collections.sort(list, new SortComparator(order + 2));
        itemAdapter.items = list;
        itemAdapter.notifyDataSetChanged();
        filterBar.statusText.setText(list.size() + (contentKind == 1 ? " movies" : " series"));
        // Watched percentages come from the history: read once the grid is first bound, and again
        // on every return (onRestart).
        if (!progressRequested) {
            progressRequested = true;
            runOnAuxExecutor(new VodActivityTask(this, 6));
        }
    }

    /** Marks the category and loads its items off the main thread (ActivityTask, then RefreshListTask). */
    public final void setCategory(String key, boolean focusFirst) {
        selectedCategory = key;
        categoryAdapter.selectedId = key;
        categoryAdapter.notifyDataSetChanged();
        runOnAuxExecutor(new ActivityTask(this, key, focusFirst, 2));
    }

    /** A click on a category row or a pick in the jump dialog; a locked category asks for the PIN. */
    public final void onCategorySelected(int index) {
        leftFocusIndex = index;
        Category category = (Category) categoryAdapter.items.get(index);
        if (!AppState.canPlayChannel(catalog, category.key)) {
            showPinDialog("Enter PIN to open " + category.name, new ActionTask(this, category.key, 29), null);
            return;
        }
        setCategory(category.key, true);
    }

    public final void showLoadingNotice() { showMessage("Loading…"); }

    public final void clearLoadingNotice() { messageView.setVisibility(View.GONE); }

    public final void showMessage(String text) {
        messageView.setText(text);
        messageView.setVisibility(View.VISIBLE);
    }

    public final void showError(String text) {
        clearLoadingNotice();
        errorView.setText(text + "  ·  Retry ↻");
        errorView.setVisibility(View.VISIBLE);
        errorView.requestFocus();
    }
}
