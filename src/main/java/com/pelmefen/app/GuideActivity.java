/*
 * Builds a header with a title and three buttons above a ProgramGuideView, then starts GuideTask 0
 * on the auxiliary executor. showGuide needs catalog to be set first, because it reads it
 * directly. It drops separator rows from the category's items, titles the screen with the
 * category's name and passes the channels to the view. getSelection maps the view's selected index
 * back to a channel id. The view calls onResult through the listener field, which opens a dialog
 * with the programme's details and buttons handled by PinDialogClickListener.
 */
package com.pelmefen.app;

import app.dispatch.ActionTask;
import app.iptv.EpgProgram;
import app.ui.AppState;
import app.ui.ChannelCallback;
import app.ui.GuideClickListener;
import app.ui.GuideTask;
import app.ui.PinDialogClickListener;
import app.ui.ProgramGuideView;
import app.ui.StreamCatalog;
import app.ui.StreamItem;
import app.ui.UiUtils;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Full-screen programme guide for one live category, opened from the live screen with "cat" and
 * "sid".
 */
public class GuideActivity extends SecureBaseActivity implements ChannelCallback {
    public long playlistId;
    // Set by ActionTask 9 once the live catalogue is loaded.
    public StreamCatalog catalog;
    /**
     * The category key on screen; it starts from the "cat" extra and is replaced by each key that
     * showGuide receives.
     */
    public String group;
    public TextView titleText;
    public ProgramGuideView guideView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playlistId = AppState.getActiveId(this);
        group = getIntent().getStringExtra("cat");
        if (group == null) group = "all";

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(UiUtils.dpToPx(this, 16), UiUtils.dpToPx(this, 8), UiUtils.dpToPx(this, 16), UiUtils.dpToPx(this, 6));
        titleText = UiUtils.createTextView(this, "TV Guide", 20, 0xFFFFFFFF, true);
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        header.addView(titleText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        String[] labels = {"Close", "Category", "Now"};
        // labels and icons are parallel arrays, so index i picks a button's label, its icon and
        // the action number given to its listener.
        int[] icons = {11, 6, 18};
        for (int i = 0; i < labels.length; i++) {
            // In GuideClickListener's action order: close, category picker, reset.
            TextView button = UiUtils.createButton(this, labels[i], icons[i], 0xFF4A148C, 0xFF7B1FA2);
            button.setTextSize(13);
            button.setOnClickListener(new GuideClickListener(this, i));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, UiUtils.dpToPx(this, 36));
            params.setMargins(UiUtils.dpToPx(this, 8), 0, 0, 0);
            header.addView(button, params);
        }
        root.addView(header);
        // The view takes the playlist id, which its programme loads need.
        guideView = new ProgramGuideView(this, playlistId, AppState.isTvDevice(this));
        // Without this, OK on a programme would never reach onResult.
        guideView.listener = this;
        // A zero height with weight 1 lets the guide take all the height below the header.
        root.addView(guideView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(wrapWithOverlay(root));
        // GuideTask 0 runs off the UI thread.
        runOnAuxExecutor(new GuideTask(this, 0));
    }

    /** Shows the channels of a category, selecting the channel with the given id when present. */
    public final void showGuide(long channelId, String key) {
        group = key;
        ArrayList<StreamItem> channels = new ArrayList<>();
        // Separator rows are not channels and get no guide row.
        for (StreamItem item : catalog.itemsFor(key)) {
            // Only non-header items are collected, so the guide's row indexes match the positions
            // in this list.
            if (!item.header) channels.add(item);
        }
        String name = key;
        // The raw key stays as the title when no category matches, and the last match wins. For
        // example, key "sports" with a category named "Sports" gives "TV Guide · Sports".
        for (app.ui.Category category : catalog.buildCategories()) {
            if (category.key.equals(key)) name = category.name;
        }
        titleText.setText("TV Guide \u00b7 " + name);
        // channelId tells the view which row to select, if that channel is in the list.
        guideView.setChannels(channels, channelId);
        guideView.requestFocus();
    }

    /** Id of the selected channel, or -1 when the guide is empty. */
    public final long getSelection() {
        int index = guideView.selectedIndex;
        // The bounds check returns -1 for a negative index or one past the end, so an empty list
        // of size 0 gives -1.
        return index >= 0 && index < guideView.channels.size() ? ((StreamItem) guideView.channels.get(index)).id : -1L;
    }

    /** OK on a programme: watch the channel live, or catch up on an archived past programme. */
    @Override
    public final void onResult(StreamItem channel, EpgProgram program) {
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(UiUtils.dpToPx(this, 20), UiUtils.dpToPx(this, 16), UiUtils.dpToPx(this, 20), UiUtils.dpToPx(this, 12));
        content.setBackground(UiUtils.roundedBackground(UiUtils.dpToPx(this, 16), 0xF2160A26));
        content.addView(UiUtils.createTextView(this, channel.name, 14, 0xB3FFFFFF, false));
        // With a null programme, the dialog shows only the channel name and the Watch live button.
        if (program != null) {
            content.addView(UiUtils.createTextView(this, program.title, 19, 0xFFFFFFFF, true));
            content.addView(UiUtils.createTextView(this, UiUtils.formatTime(this, program.startMillis) + " \u2013 " + UiUtils.formatTime(this, program.endMillis), 13, 0xFFFFE082, false));
            // A null or empty description adds no view, so no blank padded line appears.
            if (program.description != null && !program.description.isEmpty()) {
                TextView description = UiUtils.createTextView(this, program.description, 13, 0xDDFFFFFF, false);
                description.setMaxLines(6);
                description.setEllipsize(TextUtils.TruncateAt.END);
                description.setPadding(0, UiUtils.dpToPx(this, 6), 0, 0);
                content.addView(description);
            }
        }
        LinearLayout buttons = new LinearLayout(this);
        buttons.setPadding(0, UiUtils.dpToPx(this, 12), 0, 0);
        content.addView(buttons);
        // The dialog is created before the buttons because both click listeners take it as an
        // argument.
        AlertDialog dialog = dialogBuilder().setView(content).create();
        TextView watch = UiUtils.createButton(this, "Watch live", 13, 0xFF1565C0, 0xFF42A5F5);
        // The last argument selects the listener's mode: 0 here with ActionTask 8, and 1 for
        // catch-up with the programme.
        watch.setOnClickListener(new PinDialogClickListener(dialog, this, catalog, channel, new ActionTask(this, channel, 8), 0));
        buttons.addView(watch, new LinearLayout.LayoutParams(0, UiUtils.dpToPx(this, 40), 1f));
        // Catch-up is offered only for programmes that have ended, on channels with an archive.
        if (program != null && channel.hasArchive && UiUtils.programState(program.startMillis, program.endMillis, System.currentTimeMillis()) == 0) {
            TextView catchUp = UiUtils.createButton(this, "Catch-up", 28, 0xFF00838F, 0xFF26C6DA);
            catchUp.setOnClickListener(new PinDialogClickListener(dialog, this, catalog, channel, program, 1));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, UiUtils.dpToPx(this, 40), 1f);
            params.setMargins(UiUtils.dpToPx(this, 10), 0, 0, 0);
            buttons.addView(catchUp, params);
        }
        dialog.show();
        // Focus starts on Watch live, so a D-pad OK press right after opening starts the live
        // channel.
        watch.requestFocus();
    }
}
