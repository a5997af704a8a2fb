package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.pelmefen.app.SecureBaseActivity;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final SecureBaseActivity owner;
    public final AlertDialog dialog;
    public final View focusView;

    public DialogShowListener(SecureBaseActivity owner, AlertDialog dialog, TextView focusView) {
        this.owner = owner;
        this.dialog = dialog;
        this.focusView = focusView;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        SecureBaseActivity host = owner;
        host.getClass();
        Dialog d = this.dialog;
        if (d.getWindow() != null) {
            // Soft input mode 3 keeps the keyboard hidden, and the transparent background lets the
            // dialog's own layout show. Both need a window, so they are skipped when there is
            // none.
            d.getWindow().setSoftInputMode(3);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        host.hideKeyboard();
        View focus = this.focusView;
        // focusView may be null, in which case focus is left to the dialog.
        if (focus != null) {
            focus.requestFocus();
        }
    }
}
