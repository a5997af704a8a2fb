/*
 * Routes soft-keyboard editor actions from three screens through one listener: kind picks the
 * screen, and target is cast to that screen's activity or nav bar, so a mismatched pair fails with
 * a ClassCastException on the first action. Returning true consumes the action; returning false
 * lets the text view apply its default handling.
 */
package app.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.pelmefen.app.AddPlaylistActivity;
import com.pelmefen.app.SearchActivity;

/**
 * Editor actions: saving the playlist form (0), closing the keyboard of the
 * category search field (1) and running a search (any other kind).
 */
public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final int kind;
    public final Object target;

    public EditorActionHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (kind) {
            case 0:
                    AddPlaylistActivity addPlaylist = (AddPlaylistActivity)target;
                    // IME "done", or the Enter key being released
                    if (actionId != EditorInfo.IME_ACTION_DONE && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER || event.getAction() != KeyEvent.ACTION_UP))
                    { return false; }

                    // Focus moves to the save button before the save runs, which takes it off the
                    // text field.
                    addPlaylist.saveButton.requestFocus();
                    addPlaylist.savePlaylist();
                    return true;
            case 1:
                    CategoryNavBar navBar = (CategoryNavBar)target;
                    ((InputMethodManager)navBar.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(navBar.searchField.getWindowToken(), 0);
                    // The first row gets focus only when the adapter exists and holds items; the
                    // action is consumed either way.
                    if (navBar.adapter != null && navBar.adapter.items.size() > 0) {
                            AppState.focusPosition(navBar.list, 0); }
                    return true;
            default:
                SearchActivity search = (SearchActivity)target;
                // search, done or an unspecified action
                if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_UNSPECIFIED) return false;
                // The search runs at once on this thread, and then the keyboard is hidden. A
                // SearchRunnable of kind 0 is posted to the results list, so it runs after the
                // current event has been handled.
                search.searchRunnable.run();
                search.hideKeyboard();
                search.resultsList.post(new SearchRunnable(search, 0));
                return true;
        }
    }
}
