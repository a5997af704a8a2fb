/*
 * Lists the saved playlists and offers an "Add playlist" button in the header. onCreate builds the
 * header and a RecyclerView with a RowAdapter (variant 0) that is given this activity instead of a
 * list. onResume then loads the playlists field from appSession and tells the adapter its data
 * changed. Android always runs onCreate before onResume, so the adapter exists when the reload
 * runs.
 */
package com.pelmefen.app;

import app.ui.ClickListener;
import app.ui.Playlist;
import app.ui.RowAdapter;
import app.ui.UiUtils;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/** The playlists: a row per playlist (its menu: switch, reload, edit, delete) and "Add playlist". */
public class PlaylistsActivity extends SecureBaseActivity {
    public ArrayList<Playlist> playlists = new ArrayList<>();
    public RowAdapter adapter;

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(UiUtils.dpToPx(this, 40), UiUtils.dpToPx(this, 10), UiUtils.dpToPx(this, 40), UiUtils.dpToPx(this, 10));
        LinearLayout header = createHeader("Playlists");
        TextView add = UiUtils.createButton(this, "Add playlist", 32, 0xFF00796B, 0xFF1DE9B6);
        add.setOnClickListener(new ClickListener(1, this));
        header.addView(add, new LinearLayout.LayoutParams(UiUtils.dpToPx(this, 210), UiUtils.dpToPx(this, 48)));
        root.addView(header);
        RecyclerView list = new RecyclerView(this, null);
        list.setLayoutManager(new FocusLM.Linear(this));
        // With no item animator, the full rebinds triggered from onResume show no change
        // animations.
        list.setItemAnimator(null);
        adapter = new RowAdapter(this, 0);
        list.setAdapter(adapter);
        // A height of 0 with weight 1 lets the list fill all the space below the header.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(wrapWithOverlay(root));
        setPendingFocus(add);
    }

    /** Reloads the list, so playlists added or edited meanwhile show. */
    @Override public final void onResume() {
        super.onResume();
        // Replaces the field with the session's current list instead of editing the old one in
        // place.
        playlists = appSession.getPlaylists();
        adapter.notifyDataSetChanged();
    }
}
