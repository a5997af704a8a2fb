package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.dispatch.DispatchTask;

public final class RetryButtonShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final Runnable task;

    public RetryButtonShowListener(AlertDialog dialog, DispatchTask task) {
        this.dialog = dialog;
        this.task = task;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The positive button exists only once the dialog is shown, and a
        // listener set directly on it keeps the dialog from closing by itself.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new RetryClickListener((DispatchTask) task, 1));
    }
}
