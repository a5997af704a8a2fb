/*
 * Builds a scrolling screen with the device ID, the key and an optional MAC, a progress line, a
 * status line and four buttons whose clicks go to ActivationClickListener by row index. onStart
 * clears stopped and calls refresh, which rewrites the device line and runs ActivationTask mode 1
 * in the background. The repeating check is statusPoll, posted on handler. onStop, proceed and
 * openHome each set stopped and remove any queued statusPoll, so no poll is left queued once the
 * screen stops or is left.
 */
package com.pelmefen.app;

import app.ui.ActivationClickListener;
import app.ui.ActivationTask;
import app.ui.LicenceSync;
import app.ui.UiUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/** Device registration and licence status, polled every 10 s while the screen is started. */
public class ActivationActivity extends SecureBaseActivity {
    /**
     * Bound to the main looper, so statusPoll runs on the UI thread, where refresh may touch the
     * views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    // Posted every 10 s by ActivityTask2 mode 0; it calls refresh().
    public final Runnable statusPoll = new ActivationTask(this, 0);
    /**
     * deviceView is rewritten on each refresh; statusText is the progress line that
     * checkActivation shows and hideProgress removes.
     */
    public TextView deviceView, statusText, statusView;
    /** Set when the screen was restarted because the subscription expired ("renew"). */
    public boolean renewing;
    /** Set while the screen is stopped, so late results neither update it nor poll again. */
    public boolean stopped = true;

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Within onCreate the flag only picks the heading text.
        renewing = getIntent().getBooleanExtra("renew", false);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(UiUtils.dpToPx(this, 40), UiUtils.dpToPx(this, 18), UiUtils.dpToPx(this, 40), UiUtils.dpToPx(this, 18));
        root.addView(UiUtils.createTextView(this, renewing ? "Renew your subscription" : "Activate this device", 26, 0xFFFFFFFF, true));
        TextView hint = UiUtils.createTextView(this, "Open tvapp.example/manage, enter the device ID and key below, and add your playlists there. You can also add a playlist on this device.", 14, 0xCCFFFFFF, false);
        hint.setPadding(0, UiUtils.dpToPx(this, 4), 0, UiUtils.dpToPx(this, 12));
        root.addView(hint);
        deviceView = UiUtils.createTextView(this, "", 20, 0xFFFFE082, true);
        deviceView.setPadding(UiUtils.dpToPx(this, 18), UiUtils.dpToPx(this, 14), UiUtils.dpToPx(this, 18), UiUtils.dpToPx(this, 14));
        deviceView.setBackground(UiUtils.roundedBackground(UiUtils.dpToPx(this, 14), 0x55000000));
        root.addView(deviceView);
        statusText = UiUtils.createTextView(this, "Checking\u2026", 14, 0xCCFFFFFF, false);
        statusText.setPadding(0, UiUtils.dpToPx(this, 12), 0, 0);
        root.addView(statusText);
        statusView = UiUtils.createTextView(this, "", 15, 0xFFFFFFFF, false);
        statusView.setPadding(0, UiUtils.dpToPx(this, 8), 0, UiUtils.dpToPx(this, 12));
        root.addView(statusView);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER_VERTICAL);
        // Each row holds a label, an int passed to createButton and two colours; the row index
        // becomes the ActivationClickListener action, so reordering rows changes what each button
        // does.
        Object[][] items = {
            {"Manage", 15, 0xFF0277BD, 0xFF26C6DA},
            {"Reload", 10, 0xFF2E7D32, 0xFF66BB6A},
            {"Add playlist", 32, 0xFF00796B, 0xFF1DE9B6},
            {"Continue", 13, 0xFFE91E63, 0xFFFF7A18}
        };
        TextView firstButton = null;
        for (int i = 0; i < items.length; i++) {
            TextView button = UiUtils.createButton(this, (String) items[i][0], (Integer) items[i][1], (Integer) items[i][2], (Integer) items[i][3]);
            button.setOnClickListener(new ActivationClickListener(this, i));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, UiUtils.dpToPx(this, 50), 1);
            params.setMargins(UiUtils.dpToPx(this, 6), 0, UiUtils.dpToPx(this, 6), 0);
            buttons.addView(button, params);
            // Only the first button made (Manage) is kept, so it can take focus through
            // setPendingFocus.
            if (firstButton == null) firstButton = button;
        }
        root.addView(buttons);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(root);
        setContentView(wrapWithOverlay(scroll));
        setPendingFocus(firstButton);
    }

    @Override public final void onStart() {
        super.onStart();
        // Cleared before refresh so that results from this check are applied; onStop sets it back.
        stopped = false;
        refresh();
    }

    @Override public final void onStop() {
        stopped = true;
        // Removing the queued poll stops a hidden screen from checking again; a check already
        // running is covered by stopped.
        handler.removeCallbacks(statusPoll);
        super.onStop();
    }

    /** Shows the device line and fetches the licence status off the main thread (ActivationTask 1). */
    public final void refresh() {
        // The ID and key appear once the device has registered with the server.
        deviceView.setText("Device ID:  " + (LicenceSync.hasCredentials(this) ? LicenceSync.getDeviceId(this) : "not registered")
                + "\nDevice key:  " + (LicenceSync.hasCredentials(this) ? LicenceSync.getDeviceKey(this) : "-")
                + (LicenceSync.hasMac(this) ? "\nMAC:  " + LicenceSync.getMac(this) : ""));
        // The server check stays off the main thread; refresh itself posts nothing to handler.
        runInBackground(new ActivationTask(this, 1));
    }

    /** Checks at once instead of waiting for the next poll. */
    public final void checkActivation() {
        statusText.setVisibility(TextView.VISIBLE);
        // A poll that is already queued is dropped first, so a check the user asks for does not
        // overlap it.
        handler.removeCallbacks(statusPoll);
        refresh();
    }

    public final void hideProgress() {
        // GONE also frees the line's layout space, so the status text moves up.
        statusText.setVisibility(TextView.GONE);
    }

    /** Leaves for the active playlist: its load when it was never loaded, otherwise Home. */
    public final void proceed() {
        // Marked stopped before routing, so a result that lands during the switch is ignored and
        // no new poll is queued.
        stopped = true;
        handler.removeCallbacks(statusPoll);
        StartActivity.routeToNextScreen(this);
    }

    public final void openHome() {
        stopped = true;
        handler.removeCallbacks(statusPoll);
        // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from Home does not
        // come back here.
        startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
