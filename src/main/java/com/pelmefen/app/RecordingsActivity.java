package com.pelmefen.app;

import app.dispatch.PlaylistRefresher;
import app.dispatch.RecordingStateReceiver;
import app.ui.PlatformCompat;
import app.ui.RecordingActionListener;
import app.ui.RowAdapter;
import app.ui.UiUtils;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/** The recordings: a row per recording (click plays it, long-press: Play / Stop / Delete). */
public class RecordingsActivity extends SecureBaseActivity {
    public static final int NO_POSITION = -1;
    /** Set by ActionTask 25 each time the list is read from the store. */
    public JSONArray recordings = new JSONArray();
    public RowAdapter adapter;
    public RecyclerView list;
    public TextView emptyView;
    public RecordingStateReceiver receiver;

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(UiUtils.dpToPx(this, 40), UiUtils.dpToPx(this, 10), UiUtils.dpToPx(this, 40), UiUtils.dpToPx(this, 10));
        root.addView(createHeader("Recordings"));
        emptyView = UiUtils.createTextView(this, "No recordings yet. Use Record on a Live channel or in the player.", 16, 0xBBFFFFFF, false);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setPadding(0, UiUtils.dpToPx(this, 40), 0, 0);
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView);
        list = new RecyclerView(this, null);
        FocusLM.setup(list, new FocusLM.Linear(this));
        // The adapter is attached by ActionTask 25 when the first list arrives.
        adapter = new RowAdapter(this, 1);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(wrapWithOverlay(root));
        // Every start, stop, progress update or delete of a recording reloads the list.
        receiver = new RecordingStateReceiver(this);
        PlatformCompat.registerRecordingsReceiver(this, receiver, new IntentFilter(Recordings.ACTION_CHANGED));
        runInBackground(new PlaylistRefresher(13, this));
    }

    @Override public final void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /** Plays the recorded file in the built-in player. */
    public final void playRecording(int position) {
        JSONObject o = recordings.optJSONObject(position);
        if (o == null) return;
        File file = new File(o.optString("path"));
        startActivity(new Intent(this, PlayerActivity.class)
                .putExtra("url", Uri.fromFile(file).toString())
                .putExtra("title", o.optString("title"))
                .putExtra("live", false));
    }

    /** Play / Stop (only while recording) / Delete for the recording at position. */
    public final void showRecordingMenu(int position) {
        JSONObject o = recordings.optJSONObject(position);
        if (o == null) return;
        boolean recording = "recording".equals(o.optString("status"));
        String[] items = recording ? new String[]{"Play", "Stop", "Delete"} : new String[]{"Play", "Delete"};
        createDialogBuilder().setTitle(o.optString("title")).setItems(items, new RecordingActionListener(this, recording, position, o.optString("id"))).show();
    }
}
