/*
 * Saves the chosen sort position for the current content kind whenever the spinner selection
 * changes, then reloads the list.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.pelmefen.app.VodActivity;

public final class OrderSelectionListener implements AdapterView.OnItemSelectedListener {

    public final VodActivity activity;

    public OrderSelectionListener(VodActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        VodActivity activity = this.activity;
        // Because the key includes contentKind, each kind keeps its own order. apply writes the
        // preference asynchronously.
        activity.prefs.edit().putInt("order" + activity.contentKind, position).apply();
        activity.refreshList();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
