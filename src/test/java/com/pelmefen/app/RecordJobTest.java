/*
 * Covers recordings from two sides. The first test starts a recording of a live channel from the
 * UI, runs RecordingService with the intent the app started, and waits until the file fills from
 * the local IPTV server. It then stops the recording through AppState and checks the stored status
 * and size. The second test creates three recordings timed against the current clock, delivers a
 * boot broadcast to BootReceiver, and checks each status and the alarm that is re-armed.
 * Recordings are read back as JSON through AppState.exportList.
 */
package com.pelmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import app.ui.AppState;
import app.ui.StreamItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

/** Record on a live channel stores a recording and RecordingService writes the provider's stream to its file. */
@RunWith(RobolectricTestRunner.class)
public class RecordJobTest {

    /**
     * Asserts that exactly one recording exists, so any leftover or duplicate entry fails the test
     * here.
     */
    static JSONObject onlyRecording() throws Exception {
        JSONArray all = new JSONArray(AppState.exportList(TestEnv.ctx()));
        assertEquals(1, all.length());
        return all.getJSONObject(0);
    }

    @Test
    public void recordingAChannelWritesItsStreamUntilStopped() throws Exception {
        TestEnv.loadedPlaylist();
        LiveActivity a = LiveJobTest.openLive();
        // Category "c:1" holds three channels in this playlist, the count awaited next.
        TestEnv.clickRow(a.categoryRecycler, a.categoryAdapter.indexOfId("c:1"));
        TestEnv.await(() -> a.channelAdapter.items.size() == 3);
        // The player may already be on channel 101; only otherwise is row 0 clicked, so the
        // recording always targets 101.
        if (a.currentChannel == null || a.currentChannel.id != 101) TestEnv.clickRow(a.channelRecycler, 0);
        TestEnv.click(a.getWindow().getDecorView(), "Record");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The first duration option, picked next, gives the plannedDurationMin of 30 checked
        // below.
        assertEquals("30 minutes", d.getListView().getAdapter().getItem(0));
        shadowOf(d.getListView()).performItemClick(0);
        TestEnv.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Recording started: Metro News HD", ShadowToast.getTextOfLatestToast());
        JSONObject rec = onlyRecording();
        // The recording URL is the live path built from the playlist's credentials and the channel
        // id, with a .ts extension.
        assertEquals(TestEnv.iptv().url() + "/live/demo/demo1234/101.ts", rec.getString("url"));
        assertEquals(30, rec.getLong("plannedDurationMin"));

        // The app only asked for the service to start, so the test builds RecordingService with
        // that intent and calls startCommand itself.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("start", start.getAction());
        ServiceController<RecordingService> svc = Robolectric.buildService(RecordingService.class, start).create().startCommand(0, 1);
        File file = new File(rec.getString("path"));
        TestEnv.await(() -> file.length() > 0);
        // 0x47 is the MPEG-TS sync byte, so the file starts with the stream's first packet.
        try (FileInputStream in = new FileInputStream(file)) { assertEquals(0x47, in.read()); }

        // Stopping a running recording returns true and starts the service again with a stop
        // intent, which is delivered next under a new start id.
        assertTrue(AppState.stopOrCancel(TestEnv.ctx(), rec.getString("id")));
        svc.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        TestEnv.await(() -> svc.get().activeRecordings.isEmpty());
        rec = onlyRecording();
        assertEquals("stopped", rec.getString("status"));
        // The stored size equals the file's length once the writer has finished.
        assertEquals(file.length(), rec.getLong("sizeBytes"));
    }

    /** After a reboot: a cut recording shows as interrupted, a past scheduled one as missed, a future one is re-armed. */
    @Test
    public void aRebootSettlesOrRearmsTheRecordings() throws Exception {
        // All times come from one "now", so each case is clear-cut. Cut began 30 minutes ago with
        // 60 planned and is still due. Missed began 2 hours ago with 30 planned, so it ended 90
        // minutes ago. Later starts in an hour.
        long now = System.currentTimeMillis(), hour = 3_600_000L;
        String cut = AppState.createRecording(TestEnv.ctx(), "http://h/1.ts", "Cut", 60, now - hour / 2, "recording");
        String missed = AppState.createRecording(TestEnv.ctx(), "http://h/2.ts", "Missed", 30, now - 2 * hour, "scheduled");
        String later = AppState.createRecording(TestEnv.ctx(), "http://h/3.ts", "Later", 30, now + hour, "scheduled");
        // The receiver is called directly with the boot action, as the system would call it after
        // a restart.
        new BootReceiver().onReceive(TestEnv.ctx(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("interrupted", AppState.findRecord(TestEnv.ctx(), cut).getString("status"));
        assertEquals("missed", AppState.findRecord(TestEnv.ctx(), missed).getString("status"));
        assertEquals("scheduled", AppState.findRecord(TestEnv.ctx(), later).getString("status"));
        android.app.AlarmManager am = (android.app.AlarmManager) TestEnv.ctx().getSystemService(android.content.Context.ALARM_SERVICE);
        // Only the future recording is re-armed, so the next alarm fires at its start time.
        assertEquals(now + hour, shadowOf(am).getNextScheduledAlarm().triggerAtTime);
    }
}
