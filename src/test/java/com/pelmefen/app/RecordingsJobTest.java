/*
 * Creates a completed recording with a 2 MiB file and opens the recordings list. It checks the
 * row, the player intent sent by a tap, and the delete action of the long-press menu, which
 * removes both the file and the record.
 */
package com.pelmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.ui.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The recordings list shows a recording, plays its file and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsJobTest {

    @Test
    public void aRecordingIsListedPlayedAndDeleted() throws Exception {
        TestEnv.acceptTerms();
        String id = AppState.createRecording(TestEnv.ctx(), "http://127.0.0.1:1/live/a/b/101.ts", "Metro News HD", 30, System.currentTimeMillis(), "completed");
        File file = new File(AppState.findRecord(TestEnv.ctx(), id).getString("path"));
        // 2 × 1024 × 1024 zero bytes appear as "2.0 MB", so the size label divides by 1024 twice.
        try (FileOutputStream out = new FileOutputStream(file)) { out.write(new byte[2 * 1024 * 1024]); }
        RecordingsActivity r = Robolectric.buildActivity(RecordingsActivity.class).setup().get();
        TestEnv.await(() -> r.list.getAdapter() != null && r.list.getChildCount() == 1);
        String row = TestEnv.texts(r.list.getChildAt(0));
        assertTrue(row, row.startsWith("Metro News HD\n") && row.contains("completed") && row.contains("2.0 MB"));

        TestEnv.clickRow(r.list, 0);
        Intent play = TestEnv.lastStarted(PlayerActivity.class);
        assertEquals(Uri.fromFile(file).toString(), play.getStringExtra("url"));
        // A recording plays from its local file URI with "live" set to false.
        assertFalse(play.getBooleanExtra("live", true));

        r.list.getChildAt(0).performLongClick();
        // Item 1 of the long-press menu deletes the recording; the empty view appears once the
        // list is empty.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(1);
        TestEnv.await(() -> r.emptyView.getVisibility() == View.VISIBLE);
        assertFalse(file.exists());
        assertEquals("[]", AppState.exportList(TestEnv.ctx()));
    }
}
