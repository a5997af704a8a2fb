/*
 * Acts only on the boot-completed broadcast. It first calls AppState.rescheduleAll, then starts
 * StartActivity if the "autostart" flag in the "amore" preferences is true. Each call swallows its
 * own exceptions, so a failure in one does not stop the other.
 */
package com.pelmefen.app;

import app.ui.AppState;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** On boot, runs the app's boot-time setup and, if the user enabled autostart, launches the app. */
public class BootReceiver extends BroadcastReceiver {
    @Override public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action is ignored.
        if (!Intent.ACTION_BOOT_COMPLETED.equals(action)) return;
        try { AppState.rescheduleAll(context); } catch (Exception ignored) {}
        if (!context.getSharedPreferences("amore", Context.MODE_PRIVATE)
                .getBoolean("autostart", false)) return;
        // NEW_TASK is required because a receiver's context is not an activity.
        Intent start = new Intent(context, StartActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try { context.startActivity(start); } catch (Exception ignored) {}
    }
}
