/*
 * Handles a click by running one of four actions on the object in ref, chosen by an integer mode:
 * dismiss a dialog, open the add-playlist screen from the playlists screen, focus a text field and
 * post follow-up work to it, or build a category picker dialog for the VOD screen. Mode and ref
 * are fixed at construction, so each mode must be paired with the matching ref type or the cast
 * fails at click time, and a mode outside 0 to 3 does nothing.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.dispatch.PlaylistRefresher;

import com.pelmefen.app.AddPlaylistActivity;
import com.pelmefen.app.PlaylistsActivity;
import com.pelmefen.app.VodActivity;

import java.util.ArrayList;

public final class ClickListener implements View.OnClickListener {
    public final int mode;
    public final Object ref; // click target; its type depends on mode

    public ClickListener(int mode, Object ref) {
        this.mode = mode;
        this.ref = ref;
    }

    @Override public final void onClick(View v) {  switch (mode) {
        case 0:
        ((Dialog) ref).dismiss();
        return;

        case 1:
        ((PlaylistsActivity) ref).startActivity(new Intent((PlaylistsActivity) ref, AddPlaylistActivity.class));
        return;

        case 2:
        EditText editText = (EditText) ref;
        editText.requestFocus();
        editText.post(new PlaylistRefresher(14, editText));
        return;

        case 3:
        VodActivity activity = (VodActivity) ref;
        // Until categories are loaded the click does nothing.
        if (activity.categoryAdapter == null) return;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(UiUtils.dpToPx(activity, 16), UiUtils.dpToPx(activity, 8), UiUtils.dpToPx(activity, 16), 0);
        final TextView search = UiUtils.createEditText(activity, "Jump to category…", 6);
        search.setTextSize(14);
        layout.addView(search, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(activity, 44)));
        ListView listView = new ListView(activity);
        layout.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(activity, 420)));
        // The same list is handed to the adapter, the filler and the pick listener.
        final ArrayList adapterData = new ArrayList<>();
        final VodListAdapter adapter = new VodListAdapter(activity, activity, new ArrayList<>(), adapterData);
        final TaskRunnable fill = new TaskRunnable(activity, search, adapterData, adapter, 5);
        listView.setAdapter(adapter);
        // Run once before the watcher is attached, then handed to the watcher for later edits.
        fill.run();
        search.addTextChangedListener(new QueryTextWatcher(2, fill));
        // A contentKind of 1 titles the dialog for movies; any other value titles it for series.
        final AlertDialog dialog = activity.dialogBuilder()
                .setTitle(activity.contentKind == 1 ? "Movie categories" : "Series categories")
                .setView(layout).setNegativeButton("Close", null).create();
        // Attached after create because the listener needs the dialog it closes.
        listView.setOnItemClickListener(new ItemPickListener(activity, dialog, adapterData));
        dialog.show();
        return;
    } }
}
