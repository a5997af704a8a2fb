/*
 * Handles a tap in a category picker dialog. The dialog is dismissed first, and then the Integer
 * that items holds for the tapped row is passed to onCategorySelected. Dialog rows are therefore
 * mapped through items rather than used directly as category positions.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.pelmefen.app.VodActivity;

import java.util.ArrayList;
import java.util.List;

public final class ItemPickListener implements AdapterView.OnItemClickListener {
    public final VodActivity activity;
    public final AlertDialog dialog;
    public final List items;

    public ItemPickListener(VodActivity activity, AlertDialog dialog, ArrayList items) {
        this.activity = activity;
        this.dialog = dialog;
        this.items = items;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        VodActivity activity = this.activity;
        activity.getClass();
        this.dialog.dismiss();
        activity.onCategorySelected(((Integer) this.items.get(position)).intValue());
    }
}
