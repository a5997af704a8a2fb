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
        // Only ACTION_DOWN (0) is handled, so a key press is not counted again on release.
        if (event.getAction() != 0) {
            return false;
        }
        Consumer consumer = this.consumer;
        // digit keys and numpad digit keys
        if (keyCode >= 7 && keyCode <= 16) {
            // KEYCODE_0 to KEYCODE_9 are 7 to 16, so keyCode 9 sends "2".
            consumer.accept(String.valueOf(keyCode - 7));
            return true;
        }
        if (keyCode >= 144 && keyCode <= 153) {
            consumer.accept(String.valueOf(keyCode - 144));
            return true;
        }
        // KEYCODE_DEL (67) sends "del". Any other key returns false, so the dialog's default
        // handling still runs.
        if (keyCode != 67) {
            return false;
        }
        consumer.accept("del");
        return true;
    }
}
