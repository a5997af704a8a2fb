package com.pelmefen.app;

import app.dispatch.ActionTask;
import app.ui.Playlist;
import app.ui.UiUtils;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Loads the playlist "pid" into the database (ActionTask 20), showing each step and the item count. */
public class LoadingActivity extends SecureBaseActivity {
    public static final int NO_EXTRA = 0;
    public static final int initState = 0;
    public long playlistId;
    /** True while the background load runs; ActionTask 20 clears it on both outcomes. */
    public volatile boolean loading;
    public TextView titleText, messageText;
    public ProgressBar progressBar;
    /** The step in progress, counted from 1; each step owns 1000 units of the bar. */
    public volatile int currentStep;

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playlistId = getIntent().getLongExtra("pid", -1L);
        Playlist playlist = appSession.getPlaylist(playlistId);
        // The playlist may have been deleted meanwhile: there is nothing to load.
        if (playlist == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(UiUtils.dpToPx(this, 80), UiUtils.dpToPx(this, 18), UiUtils.dpToPx(this, 80), UiUtils.dpToPx(this, 18));
        TextView name = UiUtils.createTextView(this, playlist.name, 26, 0xFFFFFFFF, true);
        name.setGravity(Gravity.CENTER);
        root.addView(name);
        titleText = UiUtils.createTextView(this, "Connecting\u2026", 18, 0xFFFFE082, true);
        titleText.setGravity(Gravity.CENTER);
        titleText.setPadding(0, UiUtils.dpToPx(this, 14), 0, UiUtils.dpToPx(this, 10));
        root.addView(titleText);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(1000);
        root.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(this, 12)));
        messageText = UiUtils.createTextView(this, "", 14, 0xCCFFFFFF, false);
        messageText.setGravity(Gravity.CENTER);
        messageText.setPadding(0, UiUtils.dpToPx(this, 10), 0, 0);
        root.addView(messageText);
        setContentView(wrapWithOverlay(root));
        loading = true;
        runInBackground(new ActionTask(this, playlist, 20));
    }

    /** The load's progress and result arrive here from the background thread. */
    public final void postToUi(Runnable task) {
        postToMain(task);
    }
}
