/*
 * Reads the cached catalog of one kind for the active playlist and hands a category-choice dialog
 * for it to postToMain. Both modes do the same work and differ only in the mode passed on to
 * CategoryChoiceDialog, 0 or 1. The settings dialog starts it with mode 1 through runInBackground.
 */
package app.ui;

import com.pelmefen.app.SettingsActivity;

import java.util.ArrayList;

public final class PlaylistLoadTask implements Runnable {

    public final int mode;
    public final SettingsActivity activity;
    public final int kind;

    public PlaylistLoadTask(SettingsActivity settingsActivity, int kind, int mode) {
        this.mode = mode;
        this.activity = settingsActivity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // The kind chosen in the settings dialog: 0 live, 1 movies, 2 series.
        int kind = this.kind;
        SettingsActivity settingsActivity = this.activity;
        switch (this.mode) {
            case 0:
                settingsActivity.getClass();
                StreamCatalog catalog = StreamCatalog.getCached(settingsActivity, AppState.getActiveId(settingsActivity), kind);
                // The categories are copied, so the dialog gets its own list and not the
                // catalog's.
                ArrayList categories = new ArrayList(catalog.categories);
                settingsActivity.postToMain(new CategoryChoiceDialog(settingsActivity, categories, kind, 0));
                return;
            default:
                settingsActivity.getClass();
                StreamCatalog catalog2 = StreamCatalog.getCached(settingsActivity, AppState.getActiveId(settingsActivity), kind);
                ArrayList categories2 = new ArrayList(catalog2.categories);
                settingsActivity.postToMain(new CategoryChoiceDialog(settingsActivity, categories2, kind, 1));
                return;
        }
    }

}
