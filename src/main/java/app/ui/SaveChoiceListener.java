/*
 * Saves a dialog's checkbox choices for a list of categories when its button is pressed. Mode 0
 * writes each choice as the category's hidden flag, and any other mode writes it as the locked
 * flag. Either way, every row is saved through AppSession for the active playlist. That playlist's
 * catalog entry is then invalidated, and a toast confirms the save.
 */
package app.ui;

import android.content.DialogInterface;

import com.pelmefen.app.SecureBaseActivity;
import com.pelmefen.app.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

public final class SaveChoiceListener implements DialogInterface.OnClickListener {
    public final String[] options;
    public final boolean[] checked;
    public final int mode, kind;
    public final List categories;
    public final SettingsActivity activity;

    public SaveChoiceListener(SettingsActivity activity, String[] options, int kind, ArrayList categories, boolean[] checked, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.options = options;
        this.kind = kind;
        this.categories = categories;
        this.checked = checked;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SecureBaseActivity base = activity;
        switch (mode) {
            case 0: {
                // The choices replace the hidden flag; each category keeps its locked flag.
                for (int i = 0; i < options.length; i++) {
                    AppSession db = base.appSession;
                    long playlistId = AppState.activePlaylistId(base);
                    // Index i ties option i and checked[i] to category i, so the lists must share
                    // one order, and categories needs at least options.length entries.
                    String id = ((Category) categories.get(i)).id;
                    int locked = ((Category) categories.get(i)).locked ? 1 : 0;
                    int hidden = checked[i] ? 1 : 0;
                    db.saveCategoryPrefs(kind, locked, hidden, playlistId, id);
                }
                // The catalog is invalidated once, after all rows are written.
                StreamCatalog.invalidate(AppState.activePlaylistId(base));
                base.toast("Saved");
                break;
            }
            default: {
                // The choices replace the locked flag; each category keeps its hidden flag.
                for (int i = 0; i < options.length; i++) {
                    AppSession db = base.appSession;
                    long playlistId = AppState.activePlaylistId(base);
                    String id = ((Category) categories.get(i)).id;
                    int locked = checked[i] ? 1 : 0;
                    int hidden = ((Category) categories.get(i)).hidden ? 1 : 0;
                    db.saveCategoryPrefs(kind, locked, hidden, playlistId, id);
                }
                StreamCatalog.invalidate(AppState.activePlaylistId(base));
                base.toast("Saved");
                break;
            }
        }
    }
}
