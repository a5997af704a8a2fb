package app.ui;

import android.content.DialogInterface;

import com.pelmefen.app.SecureBaseActivity;
import com.pelmefen.app.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

public final class SaveChoiceListener implements DialogInterface.OnClickListener {
    public final String[] options;
    public final boolean[] checked;
    public final int kind, gid;
    public final List categories;
    public final SettingsActivity activity;

    public SaveChoiceListener(SettingsActivity activity, String[] options, int gid, ArrayList categories, boolean[] checked, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.options = options;
        this.gid = gid;
        this.categories = categories;
        this.checked = checked;
    }

    @Override
    public final void onClick(DialogInterface dlg, int which) {
        SecureBaseActivity base = activity;
        switch (kind) {
            case 0: {
                // The choices replace the selected flag; each category keeps its favorite flag.
                for (int i = 0; i < options.length; i++) {
                    CategoryDatabase db = base.db;
                    long profile = RecordingUtils.profileId(base);
                    String name = ((Category) categories.get(i)).name;
                    int favorite = ((Category) categories.get(i)).favorite ? 1 : 0;
                    int selected = checked[i] ? 1 : 0;
                    db.saveCategory(gid, favorite, selected, profile, name);
                }
                StreamCatalog.invalidate();
                base.toast("Saved");
                break;
            }
            default: {
                // The choices replace the favorite flag; each category keeps its selected flag.
                for (int i = 0; i < options.length; i++) {
                    CategoryDatabase db = base.db;
                    long profile = RecordingUtils.profileId(base);
                    String name = ((Category) categories.get(i)).name;
                    int favorite = checked[i] ? 1 : 0;
                    int selected = ((Category) categories.get(i)).selected ? 1 : 0;
                    db.saveCategory(gid, favorite, selected, profile, name);
                }
                StreamCatalog.invalidate();
                base.toast("Saved");
                break;
            }
        }
    }
}
