/*
 * Handles the two steps of choosing a safe channel in the settings dialogs, selected by mode. In
 * mode 0, data is the playlist's StreamCatalog. The listener keeps the categories that are neither
 * hidden nor adult and shows their names in a second dialog. That dialog's ChannelPickListener
 * receives the catalog, the filtered list and the playlist id. In any other mode, data is the list
 * of channels that was shown, and the tapped channel is saved to preferences.
 */
package app.ui;

import android.content.DialogInterface;

import com.pelmefen.app.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

public final class SafeChannelClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final SettingsActivity activity;
    public final Object data;
    public final long playlistId;

    public SafeChannelClickListener(SettingsActivity activity, Object data, long playlistId, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.data = data;
        this.playlistId = playlistId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                // offers the categories that are neither hidden nor adult
                StreamCatalog entry = (StreamCatalog) data;
                // A null catalog stops here with a toast asking for a playlist.
                if (entry == null) {
                    activity.showToast("Add a playlist first");
                } else {
                    ArrayList<Category> categories = new ArrayList<>();
                    for (Category category : entry.categories) {
                        if (!category.hidden && !category.adult) {
                            categories.add(category);
                        }
                    }
                    // names is filled in the same order as categories, so the index the next
                    // dialog reports maps straight back into the list that ChannelPickListener
                    // receives.
                    int size = categories.size();
                    String[] names = new String[size];
                    for (int j = 0; j < size; j++) {
                        names[j] = categories.get(j).name;
                    }
                    activity.dialogBuilder().setTitle("Safe channel: category").setItems(names, new ChannelPickListener(activity, entry, categories, playlistId)).show();
                }
                break;
            }
            default:
                // which is the tapped item's index, so data must hold the channels in the order they
                // were shown. The stream id and playlist id are saved together in one edit.
                activity.prefs.edit().putLong("safeSid", ((StreamItem) ((List) data).get(which)).id).putLong("safePid", playlistId).apply();
                // The channel is looked up again by the same index to get its name for the toast.
                activity.showToast("Safe channel: " + ((StreamItem) ((List) data).get(which)).name);
                break;
        }
    }
}
