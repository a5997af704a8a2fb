/*
 * Opens the detail screen for the entry picked in a dialog listing a title group's items. The
 * dialog passes the tapped row as `which`, and the group's kind goes out with the chosen item's id
 * as intent extras.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelmefen.app.ActorActivity;
import com.pelmefen.app.DetailActivity;

import java.util.ArrayList;
import java.util.List;

public final class ActorItemClickListener implements DialogInterface.OnClickListener {
    public final ActorActivity activity;
    public final TitleGroup group;
    public final List items;

    public ActorItemClickListener(ActorActivity activity, TitleGroup group, ArrayList items) {
        this.activity = activity;
        this.group = group;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        int kind = group.kind;
        // `which` is the tapped row, so `items` must be in the same order as the dialog's rows.
        StreamItem it = (StreamItem) items.get(which);
        activity.startActivity(new Intent(activity, DetailActivity.class).putExtra("kind", kind).putExtra("sid", it.id));
    }
}
