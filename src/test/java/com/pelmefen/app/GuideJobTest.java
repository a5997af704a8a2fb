/*
 * Opens GuideActivity on a category and channel, and drives its ProgramGuideView with key events.
 * It checks the dialog that OK opens on a programme and the category picker's PIN gate. A
 * programme's data loads only when the grid is drawn, so drawRows renders the view offscreen
 * before any key that needs a programme. The helper press sends a key and returns the newest
 * AlertDialog so its texts can be read or clicked.
 */
package com.pelmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;

import app.ui.ProgramGuideView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The guide grid of a category; OK on a programme offers Watch live and, for the past, Catch-up. */
@RunWith(RobolectricTestRunner.class)
public class GuideJobTest {

    /**
     * Loads the playlist, builds the guide with a category id and the channel to select, and waits
     * for the catalog to load asynchronously.
     */
    static GuideActivity openGuide(String cat, long sid) throws Exception {
        TestEnv.loadedPlaylist();
        GuideActivity g = Robolectric.buildActivity(GuideActivity.class,
                new Intent().putExtra("cat", cat).putExtra("sid", sid)).setup().get();
        TestEnv.await(() -> g.catalog != null);
        return g;
    }

    /** Draws the grid, which loads the rows' programmes, and waits for the selected row's. */
    static void drawRows(ProgramGuideView v) throws Exception {
        // A 1280×720 bitmap gives the view a size to lay out its rows into.
        v.draw(new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)));
        TestEnv.await(() -> v.programsFor(v.selectedIndex) != null);
    }

    static View press(GuideActivity g, int key) {
        // Only ACTION_DOWN is sent, which is enough for the guide to act on the key.
        g.guideView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been shown yet.
        return d == null ? null : d.getWindow().getDecorView();
    }

    @Test
    public void okOnTheCurrentProgrammeWatchesTheChannelLive() throws Exception {
        GuideActivity g = openGuide("c:1", 102);
        // "c:1" is the News category, and its name goes into the title.
        assertEquals("TV Guide \u00b7 News", g.titleText.getText().toString());
        assertEquals(3, g.guideView.channels.size());
        // The sid from the intent selects its channel, 102 of the category's 3.
        assertEquals(102, g.getSelection());
        drawRows(g.guideView);
        String shown = TestEnv.texts(press(g, KeyEvent.KEYCODE_DPAD_CENTER));
        // The programme title must be on its own line, followed by "\n", in the dialog's texts.
        assertTrue(shown, shown.contains("World Report 24\n") && shown.contains("Watch live"));
        // The programme airing now has no Catch-up action.
        assertFalse(shown, shown.contains("Catch-up"));
        TestEnv.click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Watch live");
        Intent play = TestEnv.lastStarted(PlayerActivity.class);
        assertNotNull(play);
        assertEquals("live", play.getStringExtra("mode"));
        assertEquals("c:1", play.getStringExtra("cat"));
        assertEquals(102, play.getLongExtra("sid", -1));
    }

    /** Catch-up from the guide: the timeshift URL of a past programme is one the provider serves. */
    @Test
    public void aPastArchivedProgrammePlaysAsCatchUp() throws Exception {
        GuideActivity g = openGuide("c:1", 101);
        drawRows(g.guideView);
        // LEFT moves the selection to an earlier programme on channel 101, which offers Catch-up.
        g.guideView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        View dialog = press(g, KeyEvent.KEYCODE_DPAD_CENTER);
        TestEnv.click(dialog, "Catch-up");
        Intent play = TestEnv.lastStarted(PlayerActivity.class);
        assertNotNull(play);
        String url = play.getStringExtra("url");
        assertTrue(url, url.startsWith(TestEnv.iptv().url() + "/timeshift/demo/demo1234/"));
        // The URL is fetched for real from the test IPTV server, to show that it serves this
        // timeshift path.
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode());
    }

    @Test
    public void aLockedCategoryInThePickerOpensOnlyWithThePin() throws Exception {
        GuideActivity g = openGuide("c:1", 101);
        TestEnv.click(g.getWindow().getDecorView(), "Category");
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        int adult = -1;
        // The picker row index is found by its label, because the row order is not fixed by the
        // test.
        for (int i = 0; i < picker.getListView().getCount(); i++)
            if (picker.getListView().getAdapter().getItem(i).equals("\ud83d\udd12 XXX Adult")) adult = i;
        shadowOf(picker.getListView()).performItemClick(adult);
        // Picking a locked category opens a PIN dialog and does not switch at once.
        assertNotNull("PIN asked", g.pinDialog);
        // The title still shows News while the PIN is pending.
        assertEquals("TV Guide \u00b7 News", g.titleText.getText().toString());
        // The PIN is typed as key buttons and then confirmed with OK.
        for (String k : new String[]{"0", "0", "0", "0", "OK"}) TestEnv.click(g.pinDialog.getWindow().getDecorView(), k);
        assertEquals("TV Guide \u00b7 XXX Adult", g.titleText.getText().toString());
        // After unlocking, the guide selects 301, the channel of that category.
        assertEquals(301, g.getSelection());
    }
}
