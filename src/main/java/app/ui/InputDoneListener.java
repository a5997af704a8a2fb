/*
 * Handles the keyboard action on a settings text field: it hides the soft keyboard, then runs the
 * supplied task once for each press.
 */
package app.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.dispatch.DispatchTask;
import com.pelmefen.app.SettingsActivity;

public final class InputDoneListener implements TextView.OnEditorActionListener {
    public final SettingsActivity activity;
    public final EditText editText;
    public final Runnable onDone;

    public InputDoneListener(SettingsActivity activity, EditText editText, DispatchTask onDone) {
        this.activity = activity;
        this.editText = editText;
        this.onDone = onDone;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Hardware keys send both down and up events; only ACTION_DOWN goes on, so one press runs
        // onDone once. A null event, as from an IME action, always goes on.
        if (event != null) {
            this.activity.getClass();
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                // Returning true consumes the up event as well, so it is not handled anywhere
                // else.
                return true;
            }
        }
        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // If no InputMethodManager is returned, the keyboard step is skipped but onDone still
        // runs.
        if (imm != null) {
            imm.hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
        }
        this.onDone.run();
        return true;
    }
}
