package app.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.pelmefen.app.AddPlaylistActivity;
import com.pelmefen.app.SearchActivity;

/**
 * Editor actions: saving the playlist form (0), closing the keyboard of the
 * category search field (1) and running a search (any other kind).
 */
public final class EditorActionHandler implements TextView.OnEditorActionListener {
    /**
     * Selects the behaviour. target must be the matching type (AddPlaylistActivity, CategoryNavBar
     * or SearchActivity), or the cast throws.
     */
    public final int kind;
    public final Object target;

    public EditorActionHandler(int m, Object t1) {
        kind = m;
        target = t1;
    }

    @Override
    public final boolean onEditorAction(TextView v, int i, KeyEvent e) {
        switch (kind) {
            case 0:
                    AddPlaylistActivity this_ = (AddPlaylistActivity)target;
                    // IME "done", or the Enter key being released
                    if (i != 6 && (e == null || e.getKeyCode() != KeyEvent.KEYCODE_ENTER || e.getAction() != KeyEvent.ACTION_UP))
                    { return false; }

                    this_.saveButton.requestFocus();
                    this_.savePlaylist();
                    return true;
            case 1:
                    CategoryNavBar this_2 = (CategoryNavBar)target;
                    ((InputMethodManager)this_2.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this_2.searchField.getWindowToken(), 0);
                    // Focus moves to the first row only when the list has items.
                    if (this_2.adapter != null && this_2.adapter.items.size() > 0) {
                            AppState.focusPosition(this_2.list, 0); }
                    // Returning true stops the editor from running its own handling of the action.
                    return true;
            default:
                SearchActivity dialog = (SearchActivity)target;
                // search, done or an unspecified action
                if (i != 3 && i != 6 && i != 0) return false;
                dialog.keyboardRunnable.run();
                dialog.hideKeyboard();
                // Posted on resultsList, so the search runs after the current event finishes.
                dialog.resultsList.post(new SearchRunnable(dialog, 0));
                return true;
        }
    }
}
