package com.pelmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import app.ui.AppState;
import app.ui.NativeBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J26: after boot, recordings are re-armed and the app starts only when autostart is on. */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    static List<Intent> boot() {
        TestEnv.started();
        new BootReceiver().onReceive(TestEnv.ctx(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        return TestEnv.startedIntents();
    }

    @Test
    public void autostartSetOnTheWebScreenStartsTheAppAfterBoot() {
        MainActivity web = Robolectric.buildActivity(MainActivity.class).setup().get();
        new NativeBridge(web).setAutoStart(true);
        List<Intent> next = boot();
        assertEquals(StartActivity.class.getName(), next.get(0).getComponent().getClassName());
        assertTrue((next.get(0).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void withoutAutostartBootOnlyReArmsRecordings() throws Exception {
        Context ctx = TestEnv.ctx();
        long start = System.currentTimeMillis() + 3600_000L;
        String planned = AppState.createRecording(ctx, "http://tv.example/1.ts", "News", 30, start, "scheduled");
        String running = AppState.createRecording(ctx, "http://tv.example/2.ts", "Film", 0, start - 7200_000L, "recording");
        assertEquals(List.of(), boot());
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        assertEquals(start, shadowOf(am).getNextScheduledAlarm().triggerAtTime);
        assertEquals("scheduled", AppState.findRecord(ctx, planned).getString("status"));
        assertEquals("interrupted", AppState.findRecord(ctx, running).getString("status"));
    }
}
