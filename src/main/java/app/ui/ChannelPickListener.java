/*
 * Handles a category chosen in a settings dialog by looking up that category's channels in the
 * catalog. If there are any, a second dialog lists their names, and its clicks go to
 * SafeChannelClickListener with the same channel list, the gid and kind 1. An empty category only
 * shows a toast.
 */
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
    public final void onClick(DialogInterface dialog, int which) {
        String categoryKey = ((Category) categories.get(which)).key;
        ArrayList channels = catalog.itemsFor(categoryKey);
        if (channels.isEmpty()) {
            activity.toast("No channels");
        } else {
            int size = channels.size();
            // names[i] matches channels.get(i), so an index from the second dialog maps straight
            // back to its channel.
            String[] names = new String[size];
            for (int i = 0; i < size; i++) {
                names[i] = ((StreamItem) channels.get(i)).name;
            }
            activity.dialogBuilder().setTitle("Safe channel")
                    .setItems(names, new SafeChannelClickListener(activity, channels, gid, 1)).show();
        }
    }
}
