package com.pelmefen.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/** Starts a scheduled recording when its alarm (Recordings.arm) goes off. */
public class RecordAlarmReceiver extends BroadcastReceiver {
    @Override public final void onReceive(Context context, Intent intent) {
        String id = intent.getStringExtra("id");
        if (id == null) return;
        JSONObject o = Recordings.get(context, id);
        // An entry deleted or cancelled since the alarm was set is left alone.
        if (o == null || !"scheduled".equals(o.optString("status"))) return;
        Recordings.update(context, id, "status", "recording", true);
        Recordings.launch(context, id);
    }
}
