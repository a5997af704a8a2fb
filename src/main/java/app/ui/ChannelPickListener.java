package app.ui;

import android.content.DialogInterface;

import com.pelmefen.app.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

public final class ChannelPickListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public final StreamCatalog catalog;
    public final List categories;
    public final long gid;

    public ChannelPickListener(SettingsActivity activity, StreamCatalog catalog, ArrayList categories, long gid) {
        this.activity = activity;
        this.catalog = catalog;
        this.categories = categories;
        this.gid = gid;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        String categoryKey = ((Category) categories.get(which)).key;
        ArrayList list = catalog.itemsFor(categoryKey);
        if (list.isEmpty()) {
            activity.toast("No channels");
        } else {
            int size = list.size();
            String[] names = new String[size];
            for (int i = 0; i < size; i++) {
                names[i] = ((StreamItem) list.get(i)).name;
            }
            activity.dialogBuilder().setTitle("Safe channel")
                    .setItems(names, new SafeChannelClickListener(activity, list, gid, 1)).show();
        }
    }
}
