/*
 * Runs a step when a dialog is shown, chosen by mode: mode 0 focuses the view held in ref,
 * skipping a null view, and any other mode moves the dialog's list to its first row and posts
 * follow-up work to it.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import app.dispatch.PlaylistRefresher;

public final class ShowListener implements DialogInterface.OnShowListener {
    public final KeyEvent.Callback ref;
    public final int mode;

    public ShowListener(KeyEvent.Callback ref, int mode) {
        this.ref = ref;
        this.mode = mode;
    }

    @Override public final void onShow(DialogInterface dialog) {  switch (mode) {
        case 0:
        View v = (View) ref;
        if (v != null) v.requestFocus();
        return;

        default:
        // Any mode other than 0 needs ref to be an AlertDialog.
        ListView lv = ((AlertDialog) ref).getListView();
        if (lv == null) return;
        lv.setSelection(0);
        lv.post(new PlaylistRefresher(11, lv));
        return;
    } }
}
