/*
 * Handles settings dialog buttons and list choices, chosen by mode. Mode 0 clears the safe
 * channel, 1 removes a fixed set of preference keys and rebuilds the screen, 2 handles a menu
 * choice, 3 removes the stored TMDB key, and any other mode clears watch history for the active
 * playlist. Mode 3 takes the same UiUtils.class lock used when a key is stored, so removing and
 * storing never overlap.
 */
package app.ui;

import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.FrameLayout;

import app.dispatch.RecordTask;
import com.pelmefen.app.SecureBaseActivity;
import com.pelmefen.app.SettingsActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class SettingsDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final SettingsActivity activity;

    public SettingsDialogListener(SettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                // Removing both keys leaves no safe channel set, which the toast reports as
                // automatic.
                activity.prefs.edit().remove("safeSid").remove("safePid").apply();
                String summary = "automatic";
                activity.showToast("Safe channel: " + summary);
                return;
            case 1:
                // Only these 14 keys are reset; other keys in the same preferences, such as
                // safeSid and safePid, are kept.
                activity.prefs.edit().remove("resizeMode").remove("liveFormat").remove("liveReturn").remove("audioPassthrough").remove("extPlayer").remove("h24").remove("subsOn").remove("subSize").remove("lowData").remove("hideSep").remove("layout").remove("autoRefreshH").remove("order1").remove("order2").apply();
                activity.showToast("Settings reset to defaults");
                // recreate rebuilds the activity, so its controls are drawn again after the reset.
                activity.recreate();
                return;
            case 2:
                // which 0 opens PIN entry; 1 to 3 load kinds 0 to 2; anything higher toggles
                // the lock.
                if (which == 0) {
                    EditText input = UiUtils.createEditText(activity, "New 4-digit PIN", 6);
                    // Only digits are entered, and they are masked.
                    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    FrameLayout container = new FrameLayout(activity);
                    container.setPadding(UiUtils.dpToPx(activity, 20.0f), UiUtils.dpToPx(activity, 8.0f), UiUtils.dpToPx(activity, 20.0f), 0);
                    container.addView(input);
                    // Saving goes through SettingsInputListener mode 1 with this field; the
                    // dismiss listener runs however the dialog closes.
                    activity.createDialogBuilder().setTitle("New PIN").setView(container).setPositiveButton("Save", new SettingsInputListener(activity, input, 1)).setNegativeButton("Cancel", null).setOnDismissListener(new SettingsDismissListener(activity)).show();
                } else if (which <= 3) {
                    // Maps the list position to a kind, so which 2 becomes kind 1.
                    int kind = which - 1;
                    SecureBaseActivity.runInBackground(new PlaylistLoadTask(activity, kind, 1));
                } else {
                    // Flips the forced unlock and clears lockedKey in both directions; the toast
                    // names the new state.
                    AppState.uiForced = !AppState.uiForced;
                    AppState.lockedKey = null;
                    activity.showToast(AppState.uiForced ? "Unlocked until you leave the app" : "Locked");
                }
                return;
            case 3:
                synchronized (UiUtils.class) {
                    AppState.getPrefs(activity).edit().remove("tmdbKeyEnc").apply();
                    UiUtils.tmdbKey = null;
                    // The key, its loaded flag and the stored value are changed together under the
                    // lock, the same way they are when a key is saved.
                    UiUtils.tmdbKeyLoaded = true;
                }
                activity.showToast("TMDB key removed");
                return;
            default:
                AppSession session = activity.appSession;
                long playlistId = AppState.getActiveId(activity);
                session.getClass();
                // Iterates over a copy of the key set, so entries can be removed from posCache
                // during the loop.
                Iterator it = new ArrayList(AppSession.posCache.keySet()).iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    // The colon matters: for playlist id 1, "12:5" is not removed but "1:5" is.
                    if (key.startsWith(playlistId + ":")) {
                        AppSession.posCache.remove(key);
                        // extraCache entries with the same key are dropped along with the position
                        // entries.
                        AppSession.extraCache.remove(key);
                    }
                }
                // The in-memory entries are dropped first, then RecordTask for the same playlist
                // id runs through runAsync.
                AppSession.runAsync(new RecordTask(1, playlistId, session));
                activity.showToast("History cleared");
                return;
        }
    }
}
