/*
 * Checks the Continue watching screen against a saved history of live channels and movies. It
 * checks which rows it leaves out, that a movie row goes to the detail screen and then the player
 * at the saved position, and that a live row goes straight to the player. The history is written
 * through AppSession, and the test waits on its write executor before the activity is built, so
 * the screen reads rows that are already stored.
 */
package com.pelmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import app.ui.AppSession;
import app.ui.Playlist;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Continue watching lists what was left unfinished and resumes it. */
@RunWith(RobolectricTestRunner.class)
public class ContinueJobTest {

    /** Leaves no database, unlock or TMDB key behind for the next test in this JVM. */
    @After
    public void tearDown() {
        // Resets again after the test so that its saved history does not carry over.
        TestEnv.fresh();
    }

    @Test
    public void rowsOfferUnfinishedUnlockedItemsAndResumeThem() throws Exception {
        TestEnv.fresh();
        Playlist p = TestEnv.loadedPlaylist();
        AppSession db = AppSession.getInstance(TestEnv.ctx());
        // Live entries are saved with position and duration 0. Metro News HD is still clicked at
        // the end, so live rows are not held to the watched-time rules that apply to movies.
        db.saveHistory(p.id, 0, 101, 0, 0, "Metro News HD", null);
        db.saveHistory(p.id, 0, 301, 0, 0, "Late Night XXX", null);
        // 600000 of 6960000 ms is 10 minutes, about 8.6 % watched. That is past the 10 s floor and
        // under 95 %, so this row is kept.
        db.saveHistory(p.id, 1, 1002, 600000, 6960000, "Northern Lights Express", null);
        // 5000 ms is 5 s watched, under the 10 s floor.
        db.saveHistory(p.id, 1, 1003, 5000, 5460000, "Paper Moonrise", null);
        // 5900000 of 5940000 ms is about 99.3 %, over the 95 % ceiling.
        db.saveHistory(p.id, 1, 1004, 5900000, 5940000, "Two Left Feet", null);
        // An empty task is submitted to the same executor and waited on. The test uses it as a
        // barrier so that the five writes above are in place before ContinueActivity queries them.
        AppSession.writeExecutor.submit(() -> { }).get();
        ContinueActivity a = Robolectric.buildActivity(ContinueActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        // Rows appear only after an asynchronous load, so the absence checks below are made only
        // once a kept row has shown up.
        TestEnv.await(() -> TestEnv.find(root, android.widget.TextView.class, "Northern Lights Express") != null);
        // Under 10 s watched, 95 % watched and a locked channel are not offered.
        assertNull(TestEnv.find(root, android.widget.TextView.class, "Paper Moonrise"));
        assertNull(TestEnv.find(root, android.widget.TextView.class, "Two Left Feet"));
        assertNull(TestEnv.find(root, android.widget.TextView.class, "Late Night XXX"));

        // A movie row does not start playback itself. It opens DetailActivity with the stream id
        // and an autoplay flag.
        TestEnv.click(root, "Northern Lights Express");
        Intent detail = TestEnv.lastStarted(DetailActivity.class);
        assertEquals(1002, detail.getLongExtra("sid", 0));
        assertTrue(detail.getBooleanExtra("autoplay", false));
        // The detail screen plays it at once from where it was left.
        Robolectric.buildActivity(DetailActivity.class, detail).setup();
        // A one-element array lets the lambda store the intent it found, because a local variable
        // captured by a lambda must be effectively final.
        Intent[] play = new Intent[1];
        TestEnv.await(() -> (play[0] = TestEnv.lastStarted(PlayerActivity.class)) != null);
        assertEquals(600000, play[0].getLongExtra("start", 0));
        // root still belongs to ContinueActivity, so this clicks the live row on the same screen.
        TestEnv.click(root, "Metro News HD");
        Intent live = TestEnv.lastStarted(PlayerActivity.class);
        // Live playback is started with the "recent" category, not the channel's own category.
        assertEquals("recent", live.getStringExtra("cat"));
        assertEquals(101, live.getLongExtra("sid", 0));
    }
}
