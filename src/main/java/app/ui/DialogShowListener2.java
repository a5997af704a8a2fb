package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.dispatch.DispatchTask;

import com.pelmefen.app.SettingsActivity;

public final class DialogShowListener2 implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final Runnable listener;

    public DialogShowListener2(AlertDialog alertDialog, DispatchTask dispatchTask) {
        this.dialog = alertDialog;
        this.listener = dispatchTask;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        Object[][] objArr = SettingsActivity.SETTINGS_ITEMS;
        // Button -1 is the positive button. It exists only once the dialog is shown, and a
        // listener set directly on it keeps the dialog from closing by itself.
        dialog.getButton(-1).setOnClickListener(new RetryClickListener((DispatchTask) listener, 1));
    }
}
