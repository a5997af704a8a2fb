/*
 * Builds a top navigation bar of category chips, status text, an optional filter spinner and a
 * clock, plus a search field stacked over a category list, and routes remote-control keys between
 * them. buildHeader and buildSearchLayout fill the bar, searchField and list fields. onKeyEvent
 * reads those fields together with adapter and focusDownAction, which the caller sets. So both
 * builders and the adapter assignment must come before key handling; until list and adapter are
 * set, onKeyEvent declines every key. filterByQuery narrows a category list by the shared query
 * field.
 */
package app.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmefen.app.SecureBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class CategoryNavBar {

    /**
     * Start and end colours for the active chip, indexed by chip position (Home first, Search
     * last); inactive chips use the fixed dark pair instead.
     */
    public static final int[][] chipColors = {
            {0xFF455A64, 0xFF78909C}, {0xFF4A148C, 0xFF7B1FA2},
            {0xFFE65100, 0xFFFF8F00}, {0xFFAD1457, 0xFFEC407A}, {0xFF455A64, 0xFF78909C}
    };

    public final SecureBaseActivity activity;
    /**
     * Chip i counts as active when i - 1 equals this, so -1 marks Home, 0 Live TV and 3 Search.
     */
    public final int selectedIndex;
    /**
     * TextViews in display order, Home through Search; index 0 is the focus target when leaving
     * the search field upward.
     */
    public final ArrayList chips = new ArrayList<>();
    public LinearLayout bar;
    public TextView statusText;
    public View filterView;
    public EditText searchField;
    public RecyclerView list;
    public CategoryAdapter adapter;
    public List items = new ArrayList<>();
    public String query = "";
    /**
     * When set, replaces the default jump to the search field on DPAD_DOWN from the bar.
     */
    public Runnable focusDownAction;

    public CategoryNavBar(SecureBaseActivity activity, int selectedIndex) {
        this.activity = activity;
        this.selectedIndex = selectedIndex;
    }

    /**
     * Clamps a relative move into [0, count - 1]; a move past an end wraps only if it starts on
     * that end. With count 5: current 2, delta -10 gives 0; current 0, delta -10, wrap gives 4;
     * current 4, delta 10, wrap gives 0. An empty list gives -1.
     */
    public static int moveIndex(int current, int count, int delta, boolean wrap) {
        if (count <= 0) {
            return -1;
        }
        int target = current + delta;
        if (target < 0) {
            return wrap && current == 0 ? count - 1 : 0;
        }
        if (target >= count) {
            return wrap && current == count - 1 ? 0 : count - 1;
        }
        return target;
    }

    public final LinearLayout buildHeader(Spinner filterSpinner) {
        bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(UiUtils.dpToPx(activity, 12.0f), UiUtils.dpToPx(activity, 4.0f),
                UiUtils.dpToPx(activity, 12.0f), UiUtils.dpToPx(activity, 4.0f));
        bar.setBackgroundColor(0xFF140A22);

        String[] labels = {"Home", "Live TV", "Movies", "Series", "Search"};
        int[] ids = {16, 1, 2, 3, 7};
        int i = 0;
        while (i < 5) {
            // With selectedIndex 1 this is true only for i = 2, so Movies gets chipColors[2].
            boolean active = (i - 1) == selectedIndex;
            TextView chip = UiUtils.createButton(activity, labels[i], ids[i],
                    active ? chipColors[i][0] : 0xFF2A1F3D, active ? chipColors[i][1] : 0xFF3A2D52);
            chip.setTextSize(13.0f);
            // A fresh id replaces whatever createButton set, because the left and right focus
            // links below are stored as ids.
            chip.setId(View.generateViewId());
            if (!active) {
                chip.setAlpha(0.85f);
            }
            LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, UiUtils.dpToPx(activity, 34.0f));
            chipParams.setMargins(0, 0, UiUtils.dpToPx(activity, 8.0f), 0);
            bar.addView(chip, chipParams);
            chips.add(chip);
            chip.setOnClickListener(new ClickDispatcher(i, 1, this));
            i++;
        }

        statusText = UiUtils.createTextView(activity, "", 13.0f, 0xDDFFFFFF, false);
        statusText.setSingleLine(true);
        statusText.setEllipsize(TextUtils.TruncateAt.END);
        statusText.setGravity(Gravity.END);
        statusText.setPadding(UiUtils.dpToPx(activity, 8.0f), 0, UiUtils.dpToPx(activity, 10.0f), 0);
        // Weight 1 with zero width makes the status text take all leftover space, which pushes the
        // spinner and clock to the far end.
        bar.addView(statusText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        filterView = filterSpinner;
        if (filterSpinner != null) {
            // The spinner joins the focus chain by id, so it needs a real one.
            if (filterSpinner.getId() == View.NO_ID) {
                filterSpinner.setId(View.generateViewId());
            }
            bar.addView(filterSpinner, new LinearLayout.LayoutParams(UiUtils.dpToPx(activity, 140.0f),
                    UiUtils.dpToPx(activity, 34.0f)));
        }

        TextClock clock = new TextClock(activity);
        boolean twentyFourHour = AppState.getPrefs(activity).getBoolean("h24", true);
        String timeFormat = twentyFourHour ? "HH:mm" : "h:mm a";
        // Both formats get the same pattern, so the h24 preference decides the clock style
        // whatever the system 24-hour setting is.
        clock.setFormat12Hour(timeFormat);
        clock.setFormat24Hour(timeFormat);
        clock.setTextColor(0xFFFFFFFF);
        clock.setTextSize(15.0f);
        clock.setPadding(UiUtils.dpToPx(activity, 12.0f), 0, 0, 0);
        bar.addView(clock);

        // Links chips and spinner left to right; each end links to itself, and up links to itself
        // too, so focus can't escape the bar sideways or upward. With five chips and a spinner,
        // chip 0 links left to itself and the spinner links right to itself.
        ArrayList allFocusables = new ArrayList<>(chips);
        if (filterSpinner != null) {
            allFocusables.add(filterSpinner);
        }
        for (int idx = 0; idx < allFocusables.size(); idx++) {
            View v = (View) allFocusables.get(idx);
            v.setNextFocusLeftId(((View) allFocusables.get(Math.max(0, idx - 1))).getId());
            v.setNextFocusRightId(((View) allFocusables.get(Math.min(allFocusables.size() - 1, idx + 1))).getId());
            v.setNextFocusUpId(v.getId());
        }
        return bar;
    }

    public final LinearLayout buildSearchLayout(RecyclerView listView) {
        // Kept for onKeyEvent, which needs the list to find focused row positions.
        list = listView;
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);

        searchField = UiUtils.createEditText(activity, "Jump to category\u2026", 6);
        searchField.setTextSize(14.0f);
        searchField.setSingleLine(true);
        searchField.setId(View.generateViewId());

        boolean landscape = AppState.isLandscapePhone(activity);
        if (landscape) {
            searchField.setTextSize(13.0f);
            searchField.setPadding(UiUtils.dpToPx(activity, 10.0f), 0, UiUtils.dpToPx(activity, 8.0f), 0);
            Drawable searchIcon = new IconDrawable(7, 0x99FFFFFF);
            // setCompoundDrawables uses the drawable's current bounds, so without this the icon
            // would have no size and draw nothing.
            searchIcon.setBounds(0, 0, UiUtils.dpToPx(activity, 16.0f), UiUtils.dpToPx(activity, 16.0f));
            searchField.setCompoundDrawables(searchIcon, null, null, null);
            searchField.setCompoundDrawablePadding(UiUtils.dpToPx(activity, 6.0f));
        }

        LinearLayout.LayoutParams fieldParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                UiUtils.dpToPx(activity, landscape ? 36.0f : 42.0f));
        fieldParams.setMargins(UiUtils.dpToPx(activity, 2.0f), 0, UiUtils.dpToPx(activity, 2.0f), UiUtils.dpToPx(activity, 4.0f));
        container.addView(searchField, fieldParams);

        searchField.addTextChangedListener(new QueryTextWatcher(0, this));
        searchField.setOnEditorActionListener(new EditorActionHandler(1, this));

        // Zero height with weight 1 lets the list fill whatever the search field leaves.
        container.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        return container;
    }

    /**
     * Returns the chip after the selected one, wrapping to Home past the end: selectedIndex 3
     * gives chip 4 (Search), selectedIndex 4 gives chip 0. Any value below -1 also gives chip 0.
     */
    public final TextView nextChip() {
        if (chips.isEmpty()) {
            return null;
        }
        int next = selectedIndex >= -1 ? selectedIndex + 1 : 0;
        if (next >= chips.size()) {
            next = 0;
        }
        return (TextView) chips.get(next);
    }

    public final boolean onKeyEvent(KeyEvent event) {
        boolean down;
        if (list == null || adapter == null) {
            return false;
        }
        int key = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            down = true;
        } else {
            down = false;
        }
        Activity act = activity;
        View focused = act.getCurrentFocus();
        // While the search field has focus only vertical moves are taken over; DPAD_DOWN is
        // consumed even when the list is empty so focus stays put.
        if (focused != null && focused == searchField) {
            if (down && key == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (adapter.items.size() > 0) {
                    AppState.focusPosition(list, 0);
                }
                return true;
            }
            if (down && key == KeyEvent.KEYCODE_DPAD_UP && !chips.isEmpty()) {
                ((TextView) chips.get(0)).requestFocus();
                return true;
            }
            return false;
        }
        // Walks up from the focused view to see whether it sits inside the bar.
        if (focused != null && bar != null) {
            ViewParent p = focused.getParent();
            while (p != null) {
                if (p == bar) {
                    if (key == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (down) {
                            if (focusDownAction != null) {
                                focusDownAction.run();
                            } else {
                                // This fallback relies on buildSearchLayout having set
                                // searchField.
                                searchField.requestFocus();
                            }
                        }
                        return true;
                    }
                    if (key == KeyEvent.KEYCODE_DPAD_UP) {
                        // Consumed on both down and up actions so focus never leaves the bar
                        // upward.
                        return true;
                    }
                    if (key != KeyEvent.KEYCODE_DPAD_LEFT && key != KeyEvent.KEYCODE_DPAD_RIGHT) {
                        return false;
                    }
                    if (down) {
                        // Follows the left and right links set in buildHeader, so the chips stay
                        // in a line regardless of the default focus search.
                        View nextView = act.findViewById(key == KeyEvent.KEYCODE_DPAD_LEFT
                                ? focused.getNextFocusLeftId() : focused.getNextFocusRightId());
                        if (nextView != null) {
                            nextView.requestFocus();
                        }
                    }
                    return true;
                }
                p = p.getParent();
            }
        }
        // A negative position means focus is outside the list, so the key is left to the caller.
        int pos = AppState.positionOf(list, focused);
        if (pos < 0) {
            return false;
        }
        int count = adapter.items.size();
        if (!down) {
            // On key release, only the jump keys handled on press are consumed; plain DPAD
            // releases pass through.
            return key == KeyEvent.KEYCODE_CHANNEL_UP || key == KeyEvent.KEYCODE_CHANNEL_DOWN
                    || key == KeyEvent.KEYCODE_PAGE_UP || key == KeyEvent.KEYCODE_PAGE_DOWN
                    || key == KeyEvent.KEYCODE_MEDIA_REWIND || key == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
        }
        if (key == KeyEvent.KEYCODE_DPAD_UP) {
            // Once the key has repeated more than twice, each further repeat jumps ten rows
            // without wrapping, for fast scrolling.
            if (event.getRepeatCount() > 2) {
                AppState.focusPosition(list, moveIndex(pos, count, -10, false));
                return true;
            }
            if (pos == 0) {
                searchField.requestFocus();
                return true;
            }
            return false;
        }
        if (key == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (event.getRepeatCount() > 2) {
                AppState.focusPosition(list, moveIndex(pos, count, 10, false));
                return true;
            }
            // DPAD_DOWN on the last row wraps to the first; other rows leave the move to the list.
            if (pos == count - 1) {
                AppState.focusPosition(list, 0);
                return true;
            }
            return false;
        }
        if (key == KeyEvent.KEYCODE_CHANNEL_UP || key == KeyEvent.KEYCODE_PAGE_UP
                || key == KeyEvent.KEYCODE_MEDIA_REWIND) {
            // Page-style keys move ten rows and wrap only from an end: with 30 rows, row 3 goes to
            // row 0, then row 0 goes to row 29.
            AppState.focusPosition(list, moveIndex(pos, count, -10, true));
            return true;
        }
        if (key == KeyEvent.KEYCODE_CHANNEL_DOWN || key == KeyEvent.KEYCODE_PAGE_DOWN
                || key == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            AppState.focusPosition(list, moveIndex(pos, count, 10, true));
            return true;
        }
        if (key == KeyEvent.KEYCODE_MOVE_HOME) {
            AppState.focusPosition(list, 0);
            return true;
        }
        if (key == KeyEvent.KEYCODE_MOVE_END) {
            AppState.focusPosition(list, count - 1);
            return true;
        }
        // Non-letter keys left over here are not handled.
        if (key < KeyEvent.KEYCODE_A || key > KeyEvent.KEYCODE_Z) {
            return false;
        }
        // Jump to the next visible category whose name starts with the typed letter
        char letter = Character.toLowerCase((char) ('a' + (key - KeyEvent.KEYCODE_A)));
        List entries = adapter.items;
        int total = entries.size();
        int match = -1;
        int offset = 1;
        // Offsets run from 1 to total, so the search starts on the row after the focused one,
        // wraps round, and ends by checking the focused row itself.
        while (offset <= total) {
            int candidate = (pos + offset) % total;
            Category cat = (Category) entries.get(candidate);
            // Ignore leading symbols and a short country/language prefix such as "EN - "
            String cleaned = cat.name != null
                    ? cat.name.replaceFirst("^[^\\p{L}\\p{N}]+", "").replaceFirst("(?i)^[a-z]{2,3}\\s*[-:|]\\s*", "")
                    : "";
            if (!cat.hidden && !cleaned.isEmpty() && Character.toLowerCase(cleaned.charAt(0)) == letter) {
                match = candidate;
                break;
            }
            offset++;
        }
        if (match >= 0) {
            AppState.focusPosition(list, match);
        }
        // A letter is consumed even when no row matches, so focus does not move.
        return true;
    }

    /**
     * Returns the source list itself, not a copy, when the query is null or empty. Only the
     * category name is lowercased, so the query must already be lowercase to match; categories
     * with a null name are always dropped.
     */
    public final List filterByQuery(List source) {
        String q = query;
        if (q == null || q.isEmpty()) {
            return source;
        }
        ArrayList result = new ArrayList<>();
        for (Category c : (List<Category>) source) {
            if (c.name != null && c.name.toLowerCase(Locale.ROOT).contains(q)) {
                result.add(c);
            }
        }
        return result;
    }
}
