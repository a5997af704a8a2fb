/*
 * Keeps recording entries as one JSON array in the "amore_rec" preferences and drives
 * RecordingService and RecordAlarmReceiver from them. Each entry holds id, url, title, startedAt,
 * plannedDurationMin, durationMs, sizeBytes, status and path. Statuses set here are scheduled,
 * recording, failed, cancelled, missed and interrupted. Every save happens under LOCK and rewrites
 * the whole array. Changes are announced with an ACTION_CHANGED broadcast limited to this package.
 * Scheduled entries get an alarm whose PendingIntent is rebuilt from the id, and rearmAll re-arms,
 * starts or retires them from the stored state.
 */
package com.pelmefen.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/** Recording storage, scheduling, start, stop and alarms. */
public final class Recordings {
    public static final String ACTION_CHANGED = "com.pelmefen.app.RECORDING_CHANGED";
    private static final Object LOCK = new Object();

    static SharedPreferences prefs(Context context) { return context.getSharedPreferences("amore_rec", Context.MODE_PRIVATE); }

    /**
     * Missing or unparsable stored text yields an empty array.
     */
    static JSONArray all(Context context) { try { return new JSONArray(prefs(context).getString("list", "[]")); } catch (Exception e) { return new JSONArray(); } }

    /**
     * commit writes synchronously, so the list is stored before the lock is released and before
     * any broadcast goes out.
     */
    static void save(Context context, JSONArray array) { prefs(context).edit().putString("list", array.toString()).commit(); }

    static File dir(Context context) {
        File folder = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "AmoreRecordings");
        // If the external Movies folder cannot be made, app-internal storage is used instead.
        if (!folder.exists() && !folder.mkdirs()) folder = new File(context.getFilesDir(), "AmoreRecordings");
        folder.mkdirs();
        return folder;
    }

    public static JSONObject get(Context context, String recordingId) {
        synchronized (LOCK) {
            JSONArray array = all(context);
            for (int i = 0; i < array.length(); i++) if (recordingId.equals(array.optJSONObject(i).optString("id"))) return array.optJSONObject(i);
            return null;
        }
    }

    /**
     * Every entry with a matching id is changed, and the whole list is written back even if none
     * matched. The broadcast is sent outside the lock. A status change announces the new value,
     * and any other key announces "updated".
     */
    public static void update(Context context, String recordingId, String key, Object value, boolean announce) {
        synchronized (LOCK) {
            JSONArray array = all(context);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (recordingId.equals(o.optString("id"))) try {
                    o.put(key, value);
                } catch (Exception ignored) {}
            }
            save(context, array);
        }
        if (announce) changed(context, recordingId, key.equals("status") ? String.valueOf(value) : "updated");
    }

    public static void changed(Context context, String recordingId, String status) { context.sendBroadcast(new Intent(ACTION_CHANGED).setPackage(context.getPackageName()).putExtra("id", recordingId).putExtra("status", status)); }

    public static String create(Context context, String streamUrl, String title, long duration, long startedAt, String status) {
        // The id is the first 8 characters of a random UUID.
        String id = UUID.randomUUID().toString().substring(0, 8);
        // Only letters, digits, spaces, '_' and '-' survive, and spaces become '_'. For example,
        // "Match: A vs B!" becomes "Match_A_vs_B". A title of only symbols empties out and falls
        // back to "recording". The file name then adds the start time and the id.
        String safe = (title == null || title.isEmpty() ? "recording" : title).replaceAll("[^A-Za-z0-9 _-]", "").trim().replace(' ', '_');
        if (safe.isEmpty()) safe = "recording";
        File file = new File(dir(context), safe + "_" + new SimpleDateFormat("yyyyMMdd_HHmm", Locale.US).format(new Date(startedAt)) + "_" + id + ".ts");
        try {
            // If building the JSON throws, nothing is stored, but the broadcast is still sent and
            // the id is still returned.
            JSONObject o = new JSONObject().put("id", id).put("url", streamUrl).put("title", title == null ? "" : title).put("startedAt", startedAt).put("plannedDurationMin", duration).put("durationMs", 0).put("sizeBytes", 0).put("status", status).put("path", file.getAbsolutePath());
            synchronized (LOCK) {
                JSONArray list = all(context);
                list.put(o);
                save(context, list);
            }
        } catch (Exception ignored) {}
        changed(context, id, status);
        return id;
    }

    public static String start(Context context, String streamUrl, String title, long durationMinutes) {
        // Only URLs beginning with "http" are accepted, and an empty string signals rejection.
        // Negative durations are clamped to 0, which rearmAll treats as having no planned end.
        if (streamUrl == null || !streamUrl.startsWith("http")) return "";
        String id = create(context, streamUrl, title, Math.max(0, durationMinutes), System.currentTimeMillis(), "recording");
        launch(context, id);
        return id;
    }

    static void launch(Context context, String id) {
        Intent i = new Intent(context, RecordingService.class).setAction("start").putExtra("id", id);
        try {
            // From Android O a service started from the background must be started as a foreground
            // service. If either start call throws, the entry is marked failed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(i);
            else context.startService(i);
        } catch (Exception e) {
            update(context, id, "status", "failed", true);
        }
    }

    public static boolean stop(Context context, String id) {
        JSONObject o = get(context, id);
        if (o == null) return false;
        // A scheduled entry is cancelled instead of stopped. Any other status sends a stop request
        // to the service.
        if ("scheduled".equals(o.optString("status"))) return cancelSchedule(context, id);
        context.startService(new Intent(context, RecordingService.class).setAction("stop").putExtra("id", id));
        return true;
    }

    public static boolean delete(Context context, String id) {
        JSONObject o = get(context, id);
        if (o == null) return false;
        String status = o.optString("status");
        // For an active recording, the stop is requested and the calling thread pauses 400 ms
        // before the file is deleted.
        if ("recording".equals(status)) {
            stop(context, id);
            try {
                Thread.sleep(400);
            } catch (Exception ignored) {}
        }
        // The alarm is found by rebuilding the same PendingIntent from the id.
        if ("scheduled".equals(status)) alarm(context).cancel(pi(context, id));
        new File(o.optString("path")).delete();
        synchronized (LOCK) {
            JSONArray stored = all(context), kept = new JSONArray();
            for (int i = 0; i < stored.length(); i++) if (!id.equals(stored.optJSONObject(i).optString("id"))) kept.put(stored.optJSONObject(i));
            save(context, kept);
        }
        changed(context, id, "deleted");
        return true;
    }

    /**
     * Sizes are refreshed from disk only in the returned text and are never saved back.
     */
    public static String list(Context context) {
        synchronized (LOCK) {
            JSONArray array = all(context);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                File f = new File(o.optString("path"));
                try {
                    if (f.exists()) o.put("sizeBytes", f.length());
                } catch (Exception ignored) {}
            }
            return array.toString();
        }
    }

    static AlarmManager alarm(Context context) { return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE); }

    /**
     * The request code is id.hashCode(), so the same id always rebuilds a matching PendingIntent
     * for cancel. FLAG_IMMUTABLE meets the mutability flag newer Android versions demand.
     */
    public static PendingIntent pi(Context context, String id) { return PendingIntent.getBroadcast(context, id.hashCode(), new Intent(context, RecordAlarmReceiver.class).putExtra("id", id), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE); }

    /**
     * Before Android S exact alarms need no permission. From S on, canScheduleExactAlarms decides,
     * and arm otherwise falls back to an inexact alarm.
     */
    static boolean canExact(Context context) { return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarm(context).canScheduleExactAlarms(); }

    static String schedule(Context context, String streamUrl, String title, long start, long duration) {
        if (streamUrl == null || !streamUrl.startsWith("http")) return "";
        // A start no more than 1 s ahead begins now: a start at now+500 ms, or any start in the
        // past, records immediately.
        if (start <= System.currentTimeMillis() + 1000) return start(context, streamUrl, title, duration);
        String id = create(context, streamUrl, title, Math.max(0, duration), start, "scheduled");
        arm(context, id, start);
        return id;
    }

    static void arm(Context context, String id, long at) {
        AlarmManager alarms = alarm(context);
        PendingIntent operation = pi(context, id);
        // The allow-while-idle variants let the alarm fire while the device is dozing.
        if (canExact(context)) alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, operation);
        else alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, operation);
    }

    public static boolean cancelSchedule(Context context, String id) {
        JSONObject o = get(context, id);
        if (o == null || !"scheduled".equals(o.optString("status"))) return false;
        alarm(context).cancel(pi(context, id));
        update(context, id, "status", "cancelled", true);
        return true;
    }

    /**
     * Reads without LOCK and acts per entry. Scheduled entries in the future are re-armed. Past
     * ones whose planned end has passed become missed. Otherwise recording starts now, so a start
     * 10 min ago with 30 min planned begins late, and a 0-minute plan always starts. Entries still
     * marked recording become interrupted without a broadcast.
     */
    public static void rearmAll(Context context) {
        JSONArray stored = all(context);
        long now = System.currentTimeMillis();
        for (int i = 0; i < stored.length(); i++) {
            JSONObject o = stored.optJSONObject(i);
            String id = o.optString("id");
            if ("scheduled".equals(o.optString("status"))) {
                // Missing fields read as 0, so an entry without plannedDurationMin is never marked
                // missed.
                long start = o.optLong("startedAt"), end = start + o.optLong("plannedDurationMin") * 60_000L;
                if (start > now) arm(context, id, start);
                else if (o.optLong("plannedDurationMin") != 0 && end <= now) update(context, id, "status", "missed", true);
                else {
                    update(context, id, "status", "recording", true);
                    launch(context, id);
                }
            } else if ("recording".equals(o.optString("status"))) update(context, id, "status", "interrupted", false);
        }
    }
}
