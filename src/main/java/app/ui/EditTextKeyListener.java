package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import app.dispatch.PlaylistRefresher;

/**
 * Focuses the EditText when a select key is released and consumes the matching key press.
 */
public final class EditTextKeyListener implements View.OnKeyListener {
    public final EditText editText;

    public EditTextKeyListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // On release, the field takes focus first. The follow-up is posted so it runs after the
        // focus change.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
             keyCode == KeyEvent.KEYCODE_ENTER ||
             keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) &&
            event.getAction() == KeyEvent.ACTION_UP) {
            editText.requestFocus();
            editText.post(new PlaylistRefresher(14, editText));
            return true;
        }
        // The press itself is consumed; the work happens on release.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
             keyCode == KeyEvent.KEYCODE_ENTER ||
             keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) &&
            event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return false;
    }
}
