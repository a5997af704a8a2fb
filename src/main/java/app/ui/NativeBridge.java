/*
 * Exposes methods to JavaScript in the activity's WebView. These calls run off the UI thread, so
 * work that starts activities or touches the UI is posted through runOnUiThread as task objects.
 * Preferences are read and written directly on the activity's SharedPreferences, and recording
 * calls are delegated to AppState. Shorter overloads fill in defaults and forward to the fullest
 * form.
 */
package app.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;

import app.dispatch.ActionTask;
import app.dispatch.DispatchTask;
import app.dispatch.PlaylistRefresher;

import com.pelmefen.app.MainActivity;
import com.pelmefen.app.PlayerActivity;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NativeBridge {
    public final MainActivity activity;

    public NativeBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void _inputState(boolean enabled, boolean up, boolean down) {
        // Stores the page's navigation state on the activity. MainWebViewClient resets navEnabled
        // to false each time a new page starts.
        activity.navEnabled = enabled;
        activity.canMoveLeft = up;
        activity.canMoveRight = down;
    }

    @JavascriptInterface
    public boolean canScheduleExact() {
        return false;
    }

    @JavascriptInterface
    public boolean cancelSchedule(String id) {
        return AppState.cancelScheduled(activity, id);
    }

    @JavascriptInterface
    public boolean deleteRecording(String id) {
        return AppState.deleteRecording(activity, id);
    }

    @JavascriptInterface
    public boolean getAutoStart() {
        return activity.prefs.getBoolean("autostart", false);
    }

    @JavascriptInterface
    public double getLastPosition(String key) {
        // Positions are stored as longs under "pos:" plus the key; the result is 0 when nothing is
        // saved.
        return activity.prefs.getLong("pos:" + key, 0);
    }

    @JavascriptInterface
    public String getLastPosition() {
        // Returns the stored lastPlayback string, or the literal text "null" when none is saved.
        return activity.prefs.getString("lastPlayback", "null");
    }

    @JavascriptInterface
    public String getOrientation() {
        return activity.prefs.getString("orientation", "landscape");
    }

    @JavascriptInterface
    public String getVersion() {
        return "2.0.0";
    }

    @JavascriptInterface
    public boolean isNativePlayerAvailable() {
        return true;
    }

    @JavascriptInterface
    public String listExternalPlayers() {
        JSONArray arr = new JSONArray();
        Set<String> seen = new HashSet<>();
        Context act = activity;
        PackageManager pm = act.getPackageManager();
        try {
            // Known players first, then any other app that can open a video URL.
            String[][] players = MainActivity.KNOWN_PLAYERS;
            for (int i = 0; i < 8; i++) {
                String[] player = players[i];
                boolean installed = false;
                try {
                    act.getPackageManager().getPackageInfo(player[0], 0);
                    installed = true;
                } catch (Exception ignored) {
                }
                if (installed) {
                    arr.put(new JSONObject().put("package", player[0]).put("name", player[1]));
                    seen.add(player[0]);
                }
            }
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setDataAndType(Uri.parse("http://example.com/v.mp4"), "video/*");
            for (ResolveInfo resolveInfo : pm.queryIntentActivities(viewIntent, 0)) {
                String pkg = resolveInfo.activityInfo.packageName;
                if (seen.add(pkg) && !pkg.equals(act.getPackageName())) {
                    arr.put(new JSONObject().put("package", pkg).put("name", resolveInfo.loadLabel(pm).toString()));
                }
            }
        } catch (Exception ignored) {
        }
        // An exception stops the listing, but whatever was collected so far is still returned as a
        // JSON array of {package, name} objects.
        return arr.toString();
    }

    @JavascriptInterface
    public String listRecordings() {
        return AppState.exportList(activity);
    }

    @JavascriptInterface
    public void openExactAlarmSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            activity.runOnUiThread(new PlaylistRefresher(10, this));
        }
    }

    @JavascriptInterface
    public boolean openExternal(String url, String pkg) {
        // Returns true at once; whether anything actually opened is not reported back.
        activity.runOnUiThread(new DispatchTask(this, url, pkg, 5));
        return true;
    }

    @JavascriptInterface
    public boolean openExternal(String url) {
        return openExternal(url, null);
    }

    @JavascriptInterface
    public boolean playNative(String url, String title, boolean isLive, double startMs) {
        // The shorter overloads default the title to "", isLive to false and startMs to 0. startMs
        // is cut to a whole long.
        if (url == null || url.isEmpty()) return false;
        Intent intent = new Intent(activity, PlayerActivity.class)
                .putExtra("url", url)
                .putExtra("title", title == null ? "" : title)
                .putExtra("live", isLive)
                .putExtra("start", (long) startMs);
        activity.runOnUiThread(new StartActivityRunnable(this, intent, 1));
        return true;
    }

    @JavascriptInterface
    public boolean playNative(String url, String title, boolean isLive) {
        return playNative(url, title, isLive, 0);
    }

    @JavascriptInterface
    public boolean playNative(String url, String title) {
        return playNative(url, title, false, 0);
    }

    @JavascriptInterface
    public boolean playNative(String url) {
        return playNative(url, "", false, 0);
    }

    @JavascriptInterface
    public boolean playRecording(String id) {
        Activity act = activity;
        org.json.JSONObject record = AppState.findRecord(act, id);
        if (record == null) return false;
        File file = new File(record.optString("path"));
        // A missing or empty file is refused before the player launches; a found file is passed as
        // a file URL starting at position 0.
        if (!file.exists() || file.length() == 0) return false;
        Intent intent = new Intent(act, PlayerActivity.class)
                .putExtra("url", Uri.fromFile(file).toString())
                .putExtra("title", record.optString("title"))
                .putExtra("live", false)
                .putExtra("start", 0L);
        act.runOnUiThread(new StartActivityRunnable(this, intent, 0));
        return true;
    }

    @JavascriptInterface
    public String scheduleRecording(String url, String title, double startMs, double durationMs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later without notification permission, a PlaylistRefresher task
            // with code 9 is posted, and the recording goes ahead without waiting for it.
            if (activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                activity.runOnUiThread(new PlaylistRefresher(9, activity));
            }
        }
        // The duration is rounded up to whole minutes: 90000 ms gives ceil(1.5) = 2.
        long start = (long) startMs, duration = (long) Math.ceil(durationMs / 60000);
        // Only URLs that start with "http" are accepted; an empty string means the request was
        // refused.
        if (url == null || !url.startsWith("http")) return "";
        // Start times within the next second are recorded right away instead of scheduled.
        if (start <= System.currentTimeMillis() + 1000) {
            return AppState.startUrlRecording(activity, url, title, duration);
        }
        // A later start is stored as a "scheduled" record with a duration of at least 0. An
        // RTC_WAKEUP alarm, allowed while idle, is then set for the start time, and the record's
        // id is returned.
        String id = AppState.createRecording(activity, url, title, Math.max(0, duration), start, "scheduled");
        ((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP, start, AppState.alarmIntent(activity, id));
        return id;
    }

    @JavascriptInterface
    public void setAutoStart(boolean enabled) {
        activity.prefs.edit().putBoolean("autostart", enabled).apply();
    }

    @JavascriptInterface
    public void setChannelList(String json, int index) {
        // Saving a channel list removes the saved groups, and setGroups removes the channel list,
        // so each write replaces the other.
        activity.prefs.edit().remove("groups").putString("channels", json).putInt("channelIndex", index).apply();
    }

    @JavascriptInterface
    public void setGroups(String json, int index, int channelIndex) {
        activity.prefs.edit().putString("groups", json).putInt("groupIndex", index).putInt("groupChannelIndex", channelIndex).remove("channels").apply();
    }

    @JavascriptInterface
    public void setOrientation(String value) {
        // Any value other than portrait or auto becomes landscape before it is saved and applied
        // on the UI thread.
        if (!"portrait".equals(value) && !"auto".equals(value)) value = "landscape";
        final String orientation = value;
        activity.prefs.edit().putString("orientation", orientation).apply();
        activity.runOnUiThread(new ActionTask(this, orientation, 21));
    }

    @JavascriptInterface
    public String startRecording(String url, String title, double maxMs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                activity.runOnUiThread(new PlaylistRefresher(9, activity));
            }
        }
        // maxMs is rounded up to whole minutes, as in scheduleRecording.
        return AppState.startUrlRecording(activity, url, title, (long) Math.ceil(maxMs / 60000));
    }

    @JavascriptInterface
    public boolean stopRecording(String id) {
        return AppState.stopOrCancel(activity, id);
    }
}
