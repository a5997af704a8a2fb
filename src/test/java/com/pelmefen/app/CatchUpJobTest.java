/*
 * Opens the live screen on a loaded playlist, previews a News channel and presses Catch-up. It
 * then plays the first past programme in the dialog, checking the player URL and that the test
 * IPTV server answers it with HTTP 200.
 */
package com.pelmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import app.ui.StreamItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Catch-up on a live channel lists its past programmes; one plays from the provider's archive. */
@RunWith(RobolectricTestRunner.class)
public class CatchUpJobTest {

    /** Previews the row's channel in News (a click on the channel already previewed plays it full screen). */
    static AlertDialog catchUpOn(int row) throws Exception {
        TestEnv.loadedPlaylist();
        LiveActivity a = LiveJobTest.openLive();
        TestEnv.clickRow(a.categoryRecycler, a.categoryAdapter.indexOfId("c:1"));
        TestEnv.await(() -> a.channelAdapter.items.size() == 3);
        // The row is clicked only when it is not already the previewed channel, since a second
        // click would switch to full screen.
        if (a.currentChannel == null || a.currentChannel.id != ((StreamItem) a.channelAdapter.items.get(row)).id)
            TestEnv.clickRow(a.channelRecycler, row);
        TestEnv.click(a.getWindow().getDecorView(), "Catch-up");
        // Either a dialog or a toast ends the wait. The latest dialog is returned, which can be
        // null when only a toast appeared.
        TestEnv.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null || ShadowToast.getLatestToast() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aPastProgrammePlaysFromTheArchive() throws Exception {
        AlertDialog d = catchUpOn(0);
        assertNotNull(d);
        ListView list = d.getListView();
        assertTrue(list.getCount() > 0);
        shadowOf(list).performItemClick(0);
        Intent play = TestEnv.lastStarted(PlayerActivity.class);
        String url = play.getStringExtra("url");
        // The URL must follow the provider's timeshift path with the playlist's username and
        // password.
        assertTrue(url, url.startsWith(TestEnv.iptv().url() + "/timeshift/demo/demo1234/"));
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode());
    }
}
