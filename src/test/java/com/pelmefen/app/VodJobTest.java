/*
 * Exercises the movies screen against a playlist that setUp loads from the IPTV test server,
 * calling TestEnv.fresh() before and after each test so the database and caches start empty.
 * open() builds VodActivity for a content kind and waits until its adapter holds rows. name()
 * reads the title at a grid position. The tests drive the sort spinner, the category jump dialog,
 * the PIN dialog and row clicks, then check the intents queued for the detail and player screens.
 */
package com.pelmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import app.ui.AppSession;
import app.ui.Playlist;
import app.ui.StreamItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The movies grid, its sort order, "Jump to category" and opening a movie; the PIN rules on it. */
@RunWith(RobolectricTestRunner.class)
public class VodJobTest {
    Playlist p;

    @Before
    public void setUp() throws Exception {
        TestEnv.fresh();
        p = TestEnv.loadedPlaylist();
    }

    VodActivity open(int kind) throws Exception {
        VodActivity a = Robolectric.buildActivity(VodActivity.class, new Intent(TestEnv.ctx(), VodActivity.class).putExtra("kind", kind)).setup().get();
        // Without this wait, the count and name assertions would run against an unset or still
        // empty adapter.
        TestEnv.await(() -> a.itemAdapter != null && a.itemAdapter.getItemCount() > 0);
        return a;
    }

    static String name(VodActivity a, int pos) {
        return ((StreamItem) a.itemAdapter.items.get(pos)).name;
    }

    /** Leaves no database, unlock or TMDB key behind for the next test in this JVM. */
    @After
    public void tearDown() {
        TestEnv.fresh();
    }

    @Test
    public void gridSortsByNameJumpsToACategoryAndOpensTheMovie() throws Exception {
        // Records 600000 ms watched of 6960000 ms for item 1002; that is 8.6 %, and the grid is
        // awaited to show 8 for that item.
        AppSession.getInstance(TestEnv.ctx()).saveHistory(p.id, 1, 1002, 600000, 6960000, "Northern Lights Express", null);
        // Blocks until an empty task on writeExecutor has run; when that executor runs tasks one
        // at a time in order, the history write above is stored before the screen reads it.
        AppSession.writeExecutor.submit(() -> { }).get();
        VodActivity a = open(1);
        TestEnv.await(() -> Integer.valueOf(8).equals(a.itemAdapter.progressByVideo.get(1002L)));
        assertEquals(4, a.itemAdapter.getItemCount());
        // Spinner position 4 is the order that puts Northern Lights Express first and Two Left
        // Feet last; the choice is kept as the int 4 under "order1".
        TestEnv.find(a.getWindow().getDecorView(), Spinner.class, null).setSelection(4);
        TestEnv.await(() -> name(a, 0).equals("Northern Lights Express"));
        assertEquals("Two Left Feet", name(a, 3));
        assertEquals(4, TestEnv.prefs().getInt("order1", 0));

        TestEnv.click(a.getWindow().getDecorView(), "Jump to category");
        android.view.View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Typing "com" narrows the category list to one row, which is then picked as a tap would.
        TestEnv.find(dialog, android.widget.EditText.class, null).setText("com");
        ListView rows = TestEnv.find(dialog, ListView.class, null);
        assertEquals(1, rows.getCount());
        rows.performItemClick(null, 0, 0);
        // After the jump the grid holds only that category's 2 movies, with Paper Moonrise first.
        TestEnv.await(() -> a.itemAdapter.getItemCount() == 2);
        assertEquals("Paper Moonrise", name(a, 0));

        // Row 1 of the narrowed grid is movie 1004; its detail intent carries kind 1 and fromCat
        // set, since it was opened from a category view.
        TestEnv.clickRow(a.posterGrid, 1, false);
        Intent detail = TestEnv.lastStarted(DetailActivity.class);
        assertEquals(1004, detail.getLongExtra("sid", 0));
        assertEquals(1, detail.getIntExtra("kind", 0));
        assertTrue(detail.getBooleanExtra("fromCat", false));
        // The detail screen plays the category as the queue, starting at the opened movie.
        DetailActivity d = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        d.playButton.performClick();
        Intent play = TestEnv.lastStarted(PlayerActivity.class);
        // The player gets both movies of the category as URLs and starts at index 1, the opened
        // movie's place in that 2-item queue.
        assertEquals(2, play.getStringArrayExtra("urls").length);
        assertEquals(1, play.getIntExtra("index", -1));
    }

    @Test
    public void lockedCategoryOpensOnlyWithThePin() throws Exception {
        // The saved category prefs make Drama PIN-locked, as the dialog text below shows; Drama's
        // row is then found by name, not by a fixed position.
        AppSession.getInstance(TestEnv.ctx()).saveCategoryPrefs(1, 1, 0, p.id, "11");
        VodActivity a = open(1);
        int drama = -1;
        for (int i = 0; i < a.categoryAdapter.items.size(); i++)
            if (((app.ui.Category) a.categoryAdapter.items.get(i)).name.equals("Drama")) drama = i;
        TestEnv.clickRow(a.categoryList, drama, false);
        assertNotNull(TestEnv.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.TextView.class, "🔒 Enter PIN to open Drama"));
        // While the PIN dialog is up, the selection stays on "all".
        assertEquals("all", a.selectedCategory);

        // A wrong PIN leaves the selection unchanged; 0000 then opens Drama.
        TestEnv.enterPin("1111");
        assertEquals("all", a.selectedCategory);
        TestEnv.enterPin("0000");
        // "all" also shows 2 (Drama hidden): wait for Drama's own list.
        TestEnv.await(() -> a.itemAdapter.getItemCount() == 2 && name(a, 0).equals("The Silent Harbor (2019)"));
        assertEquals("The Silent Harbor (2019)", name(a, 0));
        // Drama's first row is item 1001, so opening it queues DetailActivity with that sid.
        TestEnv.clickRow(a.posterGrid, 0, false);
        assertEquals(1001, TestEnv.lastStarted(DetailActivity.class).getLongExtra("sid", 0));
    }
}
