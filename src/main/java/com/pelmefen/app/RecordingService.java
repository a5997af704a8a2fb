package com.pelmefen.app;

import app.ui.PlatformCompat;
import app.ui.StreamRecorder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Foreground service that runs one StreamRecorder thread per recording. "start" loads the job by
 * its id from Recordings; "stop" asks that recorder to stop. It stops itself when none is left.
 */
public class RecordingService extends Service {
    /** What onStartCommand returns: a killed service is not restarted with a null intent. */
    public static final int DEFAULT_FLAGS = START_NOT_STICKY;
    /** Running recorders by recording id. Touched on the main thread only (ActionTask 24). */
    public final Map<String, StreamRecorder> activeRecordings = new HashMap<>();

    @Override public IBinder onBind(Intent intent) { return null; }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        String id = intent == null ? null : intent.getStringExtra("id");
        if ("start".equals(action) && id != null) {
            // A service started with startForegroundService must call startForeground soon, even
            // when the job turns out to be missing.
            updateNotification();
            JSONObject job = Recordings.get(this, id);
            if (job != null && !activeRecordings.containsKey(id)) {
                StreamRecorder recorder = new StreamRecorder(this, job);
                activeRecordings.put(id, recorder);
                recorder.start();
                updateNotification();
            }
        } else if ("stop".equals(action) && id != null) {
            StreamRecorder recorder = activeRecordings.get(id);
            if (recorder != null) {
                // The recorder ends its own loop and reports through ActionTask 24. Interrupting
                // cuts a reconnect wait short; disconnecting ends a blocked read.
                recorder.stopRequested = true;
                recorder.interrupt();
                java.net.HttpURLConnection connection = recorder.activeConnection;
                if (connection != null) new Thread(connection::disconnect).start();
            }
        }
        refreshState();
        return DEFAULT_FLAGS;
    }

    // Keeps the ongoing notification listing the recordings in progress.
    public final void updateNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(PlatformCompat.createRecordingChannel());
            builder = PlatformCompat.createRecordingBuilder(this);
        } else {
            builder = new Notification.Builder(this);
        }
        StringBuilder titles = new StringBuilder();
        for (StreamRecorder recorder : activeRecordings.values()) {
            if (titles.length() > 0) titles.append(", ");
            titles.append(recorder.title);
        }
        int count = activeRecordings.size();
        builder.setSmallIcon(R.drawable.ic_logo)
                .setContentTitle(count > 1 ? "Recording " + count + " streams" : "Recording")
                .setContentText(titles.toString())
                .setOngoing(true);
        startForeground(1, builder.build());
    }

    // Stops the service once no recording is left.
    public final void refreshState() {
        if (activeRecordings.isEmpty()) {
            stopForeground(true);
            stopSelf();
        }
    }
}
