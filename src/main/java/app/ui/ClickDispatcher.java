/*
 * A single click listener that handles four kinds of click, chosen by mode; payload is cast to the
 * type that mode needs. The kinds are: an activity whose search opens at position, a category nav
 * bar whose buttons switch screens, a search screen tab, and a picker whose item at position is
 * chosen. A payload of the wrong type for its mode throws ClassCastException on click.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import app.widget.PickerDialog;
import app.widget.PickerState;
import com.pelmefen.app.HomeActivity;
import com.pelmefen.app.LiveActivity;
import com.pelmefen.app.SearchActivity;
import com.pelmefen.app.SecureBaseActivity;
import com.pelmefen.app.VodActivity;

public final class ClickDispatcher implements View.OnClickListener {
    public final int mode;
    public final Object payload;
    public final int position;

    public ClickDispatcher(int position, int mode, Object payload) {
        this.mode = mode;
        this.payload = payload;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        int position = this.position;
        Object payload = this.payload;
        switch (mode) {
            case 0:
                ((SecureBaseActivity) payload).openSearch(position);
                return;
            case 1: {
                CategoryNavBar bar = (CategoryNavBar) payload;
                int selected = bar.selectedIndex;
                // Button positions are one ahead of selectedIndex, so clicking the current
                // screen's button does nothing. For example, with selectedIndex 1 a click on
                // position 2 is ignored.
                if (position - 1 == selected) {
                    return;
                }
                SecureBaseActivity activity = bar.activity;
                if (position == 0) {
                    // CLEAR_TOP together with SINGLE_TOP
                    // brings an existing HomeActivity forward instead of stacking a new one.
                    activity.startActivity(new Intent(activity, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                } else if (position == 1) {
                    activity.startActivity(new Intent(activity, LiveActivity.class));
                } else if (position == 2) {
                    activity.startActivity(new Intent(activity, VodActivity.class).putExtra("kind", 1));
                } else if (position == 3) {
                    activity.startActivity(new Intent(activity, VodActivity.class).putExtra("kind", 2));
                } else {
                    // Position 4 and above open search in the current activity. The current
                    // selection is passed only when it is 0 to 2, otherwise 0 is passed. Returning
                    // here skips both the transition override and finish.
                    activity.openSearch(selected < 0 || selected > 2 ? 0 : selected);
                    return;
                }
                // The switch happens with no transition animation, and the current activity is
                // then finished, so screens replace each other instead of stacking.
                activity.overridePendingTransition(0, 0);
                if (position == 4) {
                    return;
                }
                activity.finish();
                return;
            }
            case 2: {
                ((SearchActivity) payload).selectTab(position);
                return;
            }
            default: {
                PickerState state = (PickerState) payload;
                int selected = state.selected;
                PickerDialog dialog = state.dialog;
                // Choosing the already selected item skips onSelect, but the dialog is dismissed
                // either way.
                if (position != selected) {
                    PickerDialog.onSelect(dialog, state.items[position]);
                }
                dialog.alertDialog.dismiss();
            }
        }
    }
}
