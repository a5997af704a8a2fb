/*
 * Sends BOOT_COMPLETED to BootReceiver and checks which activities it starts, with autostart
 * either switched on through NativeBridge from MainActivity or left off.
 */
package com.pelmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.ui.NativeBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** After boot the app starts only when autostart is on (the re-arming: RecordJobTest). */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    /**
     * started() is read before the broadcast, so the intents read afterwards are the ones
     * onReceive started.
     */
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
        // The receiver's context has no task of its own, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertEquals(StartActivity.class.getName(), next.get(0).getComponent().getClassName());
        assertTrue((next.get(0).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void withoutAutostartBootStartsNothing() {
        assertEquals(List.of(), boot());
    }
}
