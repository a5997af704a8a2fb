/*
 * Turns hardware key presses in a dialog into PIN pad input for a Consumer. Digits from the main
 * row or the numpad are passed as strings, and delete is passed as "del". Key-up events and all
 * other keys return false, so the dialog's default handling still applies to them.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import java.util.function.Consumer;

public final class KeypadKeyListener implements DialogInterface.OnKeyListener {
    public final Consumer consumer;

    public KeypadKeyListener(PinPadConsumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        Consumer consumer = this.consumer;
        // digit keys and numpad digit keys
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // Digit keycodes are consecutive, so subtracting KEYCODE_0 gives the digit. For
            // example, KEYCODE_7 yields "7".
            consumer.accept(String.valueOf(keyCode - KeyEvent.KEYCODE_0));
            return true;
        }
        if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            consumer.accept(String.valueOf(keyCode - KeyEvent.KEYCODE_NUMPAD_0));
            return true;
        }
        if (keyCode != KeyEvent.KEYCODE_DEL) {
            return false;
        }
        consumer.accept("del");
        return true;
    }
}
