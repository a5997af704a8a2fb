/*
 * Runs once the dialog appears. It adjusts the dialog window, hides the keyboard through the owner
 * activity, and then moves focus to the given view.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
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
        Dialog dialog = this.dialog;
        if (dialog.getWindow() != null) {
            // The keyboard is kept hidden, and the transparent background lets the
            // dialog's own layout show. Both need a window, so they are skipped when there is
            // none.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // hideKeyboard is called even when the dialog has no window.
        host.hideKeyboard();
        View focus = this.focusView;
        // Focus is requested last, after the window changes. A null focusView leaves focus
        // wherever the dialog placed it.
        if (focus != null) {
            focus.requestFocus();
        }
    }
}
