/*
 * Long-press handler on a settings row that opens a dialog for editing the "apiBase" preference.
 * The text field starts with the stored value, the message shows the base currently in effect from
 * LicenceSync, and the field goes to a SettingsInputListener with mode 0 on the Save button.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.pelmefen.app.SettingsActivity;

public final class ApiBaseLongClickListener implements View.OnLongClickListener {
    public final RowAdapter owner;

    public ApiBaseLongClickListener(RowAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View view) {
        // The adapter's host must be a SettingsActivity; any other host throws ClassCastException
        // here.
        SettingsActivity settingsActivity = (SettingsActivity) this.owner.host;
        EditText input = UiUtils.createEditText(settingsActivity, "https://media.example", 6);
        // An empty default leaves the field blank when nothing is stored, while the dialog message
        // still shows the effective base.
        input.setText(settingsActivity.prefs.getString("apiBase", ""));
        FrameLayout container = new FrameLayout(settingsActivity);
        container.setPadding(UiUtils.dpToPx(settingsActivity, 20.0f), UiUtils.dpToPx(settingsActivity, 8.0f), UiUtils.dpToPx(settingsActivity, 20.0f), 0);
        container.addView(input);
        settingsActivity.createDialogBuilder().setTitle("Developer: API base URL").setMessage("Current: " + LicenceSync.getApiBase(settingsActivity) + "\nLeave empty for the default.").setView(container).setPositiveButton("Save", new SettingsInputListener(settingsActivity, input, 0)).setNegativeButton("Cancel", null).show();
        // Returning true marks the long press as consumed, so no ordinary click follows it.
        return true;
    }
}
