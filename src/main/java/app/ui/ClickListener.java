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
import com.pelmefen.app.R;
import com.pelmefen.app.VodActivity;

import java.util.ArrayList;

/**
 * Dispatches a click by mode. Each mode expects a different type of ref.
 */
public final class ClickListener implements View.OnClickListener {
    public final int mode;
    public final Object ref; // click target; its type depends on mode

    public ClickListener(int mode, Object ref) {
        this.mode = mode;
        this.ref = ref;
    }

    /**
     * If ref is not the type its mode expects, the cast throws ClassCastException.
     */
    @Override public final void onClick(View v) {  switch (mode) {
        case 0:
        ((Dialog) ref).dismiss();
        return;

        case 1:
        ((PlaylistsActivity) ref).startActivity(new Intent((PlaylistsActivity) ref, AddPlaylistActivity.class));
        return;

        case 2:
        EditText editText1 = (EditText) ref;
        editText1.requestFocus();
        editText1.post(new PlaylistRefresher(14, editText1));
        return;

        case 3:
        VodActivity activity = (VodActivity) ref;
        // No dialog opens until categories have an adapter.
        if (activity.categoryAdapter == null) return;
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(UiUtils.dpToPx(activity, 16), UiUtils.dpToPx(activity, 8), UiUtils.dpToPx(activity, 16), 0);
        final TextView search = UiUtils.createEditText(activity, "Jump to category…", 6);
        search.setTextSize(14);
        linearLayout.addView(search, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(activity, 44)));
        ListView listView = new ListView(activity);
        linearLayout.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(activity, 420)));
        final ArrayList adapterData = new ArrayList<>();
        final VodListAdapter adapter = new VodListAdapter(activity, activity, new ArrayList<>(), adapterData);
        final StateUpdateRunnable fill = new StateUpdateRunnable(activity, search, adapterData, adapter, 5);
        listView.setAdapter(adapter);
        // The list is filled once before the watcher is attached, so it shows every category
        // before anything is typed.
        fill.run();
        search.addTextChangedListener(new QueryTextWatcher(2, fill));
        final AlertDialog dialog = activity.createDialogBuilder()
                .setTitle(activity.contentKind == 1 ? "Movie categories" : "Series categories")
                .setView(linearLayout).setNegativeButton("Close", null).create();
        // This is attached after create(), because the listener needs the dialog instance.
        listView.setOnItemClickListener(new ItemPickListener(activity, dialog, adapterData));
        dialog.show();
        return;

        case 4:
        y0.p_2.a((y0.p_2) ref);
        return;

        case 5:
        y0.p_2 playerControlView2 = ((y0.e_2) ref).g;
        // Acts only when j0 is set and c(29) returns true; otherwise the click does nothing.
        if (playerControlView2.j0 != null && ((J0.a_2) playerControlView2.j0).c(29)) {
            L.j_2 params = ((y.D_2) playerControlView2.j0).J();
            s.Q_2 player = playerControlView2.j0;
            L.i_2 repeatBuilder = new L.i_2(params);
            repeatBuilder.a(1);
            repeatBuilder.k(1, false);
            L.j_2 updatedParams = repeatBuilder.e();
            ((y.D_2) player).Z(updatedParams);
            String subText = playerControlView2.getResources().getString(2131689515);
            playerControlView2.f.e[1] = subText;
            playerControlView2.k.dismiss();
        }
        return;

        case 6:
        y0.j_2 exoTrackSelectionDialogListener2 = (y0.j_2) ref;
        int selectedIndex2 = exoTrackSelectionDialogListener2.b();
        View parentView2 = exoTrackSelectionDialogListener2.x.z;
        if (selectedIndex2 == 0) {
            exoTrackSelectionDialogListener2.x.e(exoTrackSelectionDialogListener2.x.g_3, parentView2);
        } else if (selectedIndex2 == 1) {
            exoTrackSelectionDialogListener2.x.e(exoTrackSelectionDialogListener2.x.i, parentView2);
        } else {
            exoTrackSelectionDialogListener2.x.k.dismiss();
        }
        return;

        case 7:
        y0.p_2 playerControlView = ((y0.e_2) ref).g;
        // Same guard as mode 5, but the builder is set up differently.
        if (playerControlView.j0 != null && ((J0.a_2) playerControlView.j0).c(29)) {
            L.j_2 shuffleParams = ((y.D_2) playerControlView.j0).J();
            s.Q_2 shufflePlayer = playerControlView.j0;
            L.i_2 shuffleBuilder = new L.i_2(shuffleParams);
            shuffleBuilder.a(3);
            shuffleBuilder.v_3 = -3;
            L.j_2 updatedShuffleParams = shuffleBuilder.e();
            ((y.D_2) shufflePlayer).Z(updatedShuffleParams);
            playerControlView.k.dismiss();
        }
        return;

        default:
        y0.u_2 timeBar2 = (y0.u_2) ref;
        timeBar2.g();
        // Any other view id gets only the g() call above.
        if (v.getId() == R.id.exo_prev) {
            timeBar2.q.start();
        } else if (v.getId() == R.id.exo_next) {
            timeBar2.r.start();
        }
        return;
    } }
}
