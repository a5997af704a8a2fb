package app.widget;

import android.app.AlertDialog;

import java.util.function.Consumer;

/** A choice dialog whose rows (ClickDispatcher) hand the picked entry to listener. */
public final class PickerDialog {
    public final AlertDialog alertDialog;
    public final Consumer listener;

    public PickerDialog(AlertDialog alertDialog, Consumer listener) {
        this.alertDialog = alertDialog;
        this.listener = listener;
    }

    public static void onSelect(PickerDialog dialog, Object item) {
        dialog.listener.accept(item);
    }
}
