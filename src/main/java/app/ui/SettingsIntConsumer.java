/*
 * Applies a choice from a settings picker. Each mode maps the chosen index to one preference in
 * the activity's SharedPreferences and writes it with apply(), which saves in the background. What
 * each index means is defined only by the branches here, and it differs from mode to mode. Mode 8
 * only shows a toast. Any mode outside 0 to 9 loads a playlist in the background instead.
 */
package app.ui;

import com.pelmefen.app.SecureBaseActivity;
import com.pelmefen.app.SettingsActivity;

import java.util.function.IntConsumer;

public final class SettingsIntConsumer implements IntConsumer {
    public final SettingsActivity activity;
    public final int mode;

    public SettingsIntConsumer(SettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void accept(int value) {
        boolean enabled = true;
        int hours = 0;
        SettingsActivity activity = this.activity;
        switch (mode) {
            case 0:
                android.content.SharedPreferences.Editor editAudio = activity.prefs.edit();
                // Only index 1 turns passthrough on; any other index stores false.
                if (value != 1) {
                    enabled = false;
                }
                editAudio.putBoolean("audioPassthrough", enabled).apply();
                return;
            case 1:
                // Index 1 stores "ts"; every other index stores "hls".
                activity.prefs.edit().putString("liveFormat", value == 1 ? "ts" : "hls").apply();
                activity.showToast("If a channel fails to start, the other format is tried automatically");
                return;
            case 2:
                // value selects a row of externalPlayers and its first column is stored, so value
                // must be within the table's range.
                activity.prefs.edit().putString("extPlayer", UiUtils.externalPlayers[value][0]).apply();
                return;
            case 3:
                activity.prefs.edit().putInt("liveReturn", value).apply();
                activity.showToast("Saved");
                return;
            case 4:
                android.content.SharedPreferences.Editor editRefresh = activity.prefs.edit();
                // Index 1 gives 12 hours, index 2 gives 0 (auto-refresh off), and every other
                // index gives 24 hours.
                if (value == 1) {
                    hours = 12;
                } else if (value != 2) {
                    hours = 24;
                }
                editRefresh.putInt("autoRefreshH", hours).apply();
                activity.showToast(value == 2 ? "Auto-refresh off. Use Reload on the home screen." : "Saved");
                return;
            case 5:
                android.content.SharedPreferences.Editor editH24 = activity.prefs.edit();
                // Here index 0 turns the option on, the reverse of modes 0 and 7.
                if (value != 0) {
                    enabled = false;
                }
                editH24.putBoolean("h24", enabled).apply();
                return;
            case 6:
                // Index 0 turns subtitles off but still stores "normal" as the size. Index 2 gives
                // small, 3 gives large, and 1 or any other index gives normal, all with subtitles
                // on.
                activity.prefs.edit().putBoolean("subsOn", value != 0).putString("subSize", value == 2 ? "small" : value == 3 ? "large" : "normal").apply();
                return;
            case 7:
                android.content.SharedPreferences.Editor editSep = activity.prefs.edit();
                if (value != 1) {
                    enabled = false;
                }
                editSep.putBoolean("hideSep", enabled).apply();
                activity.showToast("Saved");
                return;
            case 8:
                activity.showToast("More languages are coming in a future update");
                return;
            case 9:
                activity.prefs.edit().putString("layout", value == 0 ? "tv" : "mobile").apply();
                activity.showToast("Layout saved");
                // recreate rebuilds the screen so the new layout takes effect at once.
                activity.recreate();
                return;
            default:
                // The chosen index goes to PlaylistLoadTask together with a 0 argument, and the
                // task runs off the UI thread.
                SecureBaseActivity.runInBackground(new PlaylistLoadTask(activity, value, 0));
                return;
        }
    }
}
