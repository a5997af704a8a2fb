/*
 * Drives LiveActivity through its category and channel lists. It checks that a channel plays full
 * screen with the right URL, that a locked category opens only with the correct PIN, and that a
 * category can be locked with a long press. openLive turns off the HLS preview and replaces the
 * activity's player before the catalog is used. The controller is kept in a static field so a test
 * can send the first screen to the background and then open a new one.
 */
package com.pelmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.ui.Playlist;
import app.ui.StreamItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Live categories and channels; a channel plays full screen; locked categories ask the PIN. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobTest {

    /**
     * The controller of the last screen opened, kept so a test can pause and stop it.
     */
    static ActivityController<LiveActivity> screen;

    static LiveActivity openLive() throws Exception {
        TestEnv.noHlsPreview();
        // Kind 0 selects the live section.
        screen = Robolectric.buildActivity(LiveActivity.class, new Intent().putExtra("kind", 0)).setup();
        LiveActivity a = screen.get();
        // The stand-in's few TS packets fail the preview, whose fallback is HLS: swap in a
        // player without that error handling.
        a.player.release();
        a.player = app.ui.UiUtils.buildPlayer(a);
        // The catalog loads asynchronously, and the row lookups below need it.
        TestEnv.await(() -> a.catalog != null);
        return a;
    }

    static String channelNames(LiveActivity a) {
        StringBuilder sb = new StringBuilder();
        // Each name is followed by ';', so two channels read "A;B;".
        for (Object o : a.channelAdapter.items) sb.append(((StreamItem) o).name).append(';');
        return sb.toString();
    }

    @Test
    public void aChannelOfACategoryPlaysFullScreen() throws Exception {
        Playlist p = TestEnv.loadedPlaylist();
        LiveActivity a = openLive();
        // The row is found by category id, because the list position is not fixed by the test.
        TestEnv.clickRow(a.categoryRecycler, a.categoryAdapter.indexOfId("c:2"));
        TestEnv.await(() -> channelNames(a).equals("Arena Sports 1;Arena Sports 2;"));
        // Row 1 of the Sports channels is the second one, 202.
        TestEnv.clickRow(a.channelRecycler, 1);
        assertEquals(202, a.currentChannel.id);
        TestEnv.click(a.getWindow().getDecorView(), "Full screen");
        Intent play = TestEnv.lastStarted(PlayerActivity.class);
        assertNotNull(play);
        assertEquals("live", play.getStringExtra("mode"));
        assertEquals(p.id, play.getLongExtra("pid", -1));
        assertEquals("c:2", play.getStringExtra("cat"));
        // Only create is run, which is enough for the player to resolve the title and URL of the
        // channel it was given.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).create().get();
        assertEquals("Arena Sports 2", player.currentTitle);
        // The live URL is the server followed by the account path and the channel id with ".ts".
        assertEquals(TestEnv.iptv().url() + "/live/demo/demo1234/202.ts", player.currentUrl);
    }

    @Test
    public void aLockedCategoryOpensOnlyWithTheRightPinForTheSession() throws Exception {
        TestEnv.loadedPlaylist();
        LiveActivity a = openLive();
        String before = channelNames(a);
        TestEnv.clickRow(a.categoryRecycler, a.categoryAdapter.indexOfId("c:3"));
        assertNotNull("PIN asked", a.pinDialog);
        // A wrong PIN leaves the dialog open and the list unchanged, so the same dialog takes the
        // next try.
        for (String k : new String[]{"1", "2", "3", "4", "OK"}) TestEnv.click(a.pinDialog.getWindow().getDecorView(), k);
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertEquals(before, channelNames(a));
        for (String k : new String[]{"0", "0", "0", "0", "OK"}) TestEnv.click(a.pinDialog.getWindow().getDecorView(), k);
        // Only the correct PIN, 0000, swaps in the locked category's channels and closes the
        // dialog.
        TestEnv.await(() -> channelNames(a).equals("Late Night XXX;"));
        assertTrue(a.pinDialog == null);
        // The unlock lasts for the session: once the app was in the background, the PIN is asked again.
        screen.pause().stop();
        LiveActivity b = openLive();
        TestEnv.clickRow(b.categoryRecycler, b.categoryAdapter.indexOfId("c:3"));
        assertNotNull("PIN asked again", b.pinDialog);
    }

    @Test
    public void lockingACategoryFromLivePutsItBehindThePin() throws Exception {
        TestEnv.loadedPlaylist();
        LiveActivity a = openLive();
        int news = a.categoryAdapter.indexOfId("c:1");
        // The RecyclerView creates a row's holder only after layout, so the test waits before
        // long-pressing it.
        TestEnv.await(() -> a.categoryRecycler.findViewHolderForAdapterPosition(news) != null);
        // A long press on a category asks for the PIN to lock it.
        a.categoryRecycler.findViewHolderForAdapterPosition(news).itemView.performLongClick();
        for (String k : new String[]{"0", "0", "0", "0", "OK"}) TestEnv.click(a.pinDialog.getWindow().getDecorView(), k);
        TestEnv.await(() -> a.pinDialog == null);
        // The toast names the category that was locked.
        assertEquals("News locked", ShadowToast.getTextOfLatestToast());
        TestEnv.clickRow(a.categoryRecycler, a.categoryAdapter.indexOfId("c:1"));
        // A plain tap on News now asks for the PIN.
        assertNotNull("PIN asked", a.pinDialog);
    }
}
