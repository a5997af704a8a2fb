/*
 * Drives DetailActivity for movies (kind 1) and series (kind 2), then EpisodesActivity for a
 * chosen season. Each test checks the intent that the Play or Resume button sends to
 * PlayerActivity. Every test starts from a loaded playlist whose record is kept in p, so a test
 * can change the server or history before opening the screen. The helper open builds the activity
 * from a kind and a stream id, and results are read from the activity's public views.
 */
package com.pelmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import app.ui.AppSession;
import app.ui.Playlist;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Movie detail (provider info, TMDB cast, play) and series episodes; their resume and error paths. */
@RunWith(RobolectricTestRunner.class)
public class DetailJobTest {
    /**
     * The loaded playlist. Tests change and save it, or key history rows by its id.
     */
    Playlist p;

    @Before
    public void setUp() throws Exception {
        TestEnv.fresh();
        p = TestEnv.loadedPlaylist();
    }

    /**
     * Builds DetailActivity with kind (1 for a movie, 2 for a series) and a stream id, and runs it
     * through setup.
     */
    static DetailActivity open(int kind, long sid) {
        return Robolectric.buildActivity(DetailActivity.class, new Intent(TestEnv.ctx(), DetailActivity.class)
                .putExtra("kind", kind).putExtra("sid", sid)).setup().get();
    }

    /** Leaves no database, unlock or TMDB key behind for the next test in this JVM. */
    @After
    public void tearDown() {
        TestEnv.fresh();
    }

    @Test
    public void movieShowsProviderInfoAndTmdbCastThenPlays() throws Exception {
        // Sets a TMDB key before the screen opens, so the cast lookup by TMDB can run.
        TestEnv.tmdb("demo-key");
        DetailActivity a = open(1, 1004);
        // Provider info arrives asynchronously. The overview text is the sign that it has loaded.
        TestEnv.await(() -> a.overviewView.getText().toString().equals("A clumsy accountant enters a dance contest."));
        // Only the start of the meta line is checked: year, genres and rating joined by bullets.
        assertTrue(a.metaView.getText().toString().startsWith("2022   •   Comedy, Romance   •   ★ 6.1"));
        // The provider's cast has a Cyrillic name; TMDB's credits give it in Latin letters.
        TestEnv.await(() -> TestEnv.find(a.castRow, android.widget.TextView.class, "Darya Belova") != null);
        a.playButton.performClick();
        Intent play = TestEnv.lastStarted(PlayerActivity.class);
        assertEquals("vod", play.getStringExtra("mode"));
        assertEquals(1, play.getIntExtra("hkind", 0));
        // The URL is the playlist's server followed by the provider's movie path, with the account
        // and stream id 1004.
        assertEquals(TestEnv.iptv().url() + "/movie/demo/demo1234/1004.mp4", play.getStringArrayExtra("urls")[0]);
        // There is no saved history for 1004, so playback starts at 0.
        assertEquals(0, play.getLongExtra("start", -1));
    }

    @Test
    public void savedProgressOffersResumeFromThere() throws Exception {
        // 600000 ms of progress is 10 minutes, which the button shows as "Resume 10:00".
        AppSession.getInstance(TestEnv.ctx()).saveHistory(p.id, 1, 1003, 600000, 5460000, "Paper Moonrise", null);
        DetailActivity a = open(1, 1003);
        assertEquals("Resume 10:00", a.resumeButton.getText().toString());
        a.resumeButton.performClick();
        assertEquals(600000, TestEnv.lastStarted(PlayerActivity.class).getLongExtra("start", 0));
    }

    @Test
    public void unreachableProviderShowsRetryAndPlayStillWorks() throws Exception {
        // Nothing listens on port 1 of the loopback address, so the info request fails.
        p.server = "http://127.0.0.1:1";
        // Saved so that DetailActivity reads the new server from the database.
        AppSession.getInstance(TestEnv.ctx()).savePlaylist(p);
        DetailActivity a = open(1, 1003);
        TestEnv.await(() -> a.errorView.getVisibility() == View.VISIBLE);
        // On failure the overview holds a hint, and the play URL is still built from the server
        // without the info.
        assertEquals("You can still try Play.", a.overviewView.getText().toString());
        a.playButton.performClick();
        assertEquals("http://127.0.0.1:1/movie/demo/demo1234/1003.mp4", TestEnv.lastStarted(PlayerActivity.class).getStringArrayExtra("urls")[0]);
    }

    @Test
    public void seriesEpisodesOpenBySeasonAndPlayWithAllEpisodesQueued() throws Exception {
        DetailActivity d = open(2, 501);
        // Two season entries mean the episode list has loaded.
        TestEnv.await(() -> d.seasonRow.getChildCount() == 2);
        // With no history, Play starts at the first episode of the first season.
        assertEquals("Play S1 E1", d.playButton.getText().toString());
        TestEnv.click(d.getWindow().getDecorView(), "Episodes");
        Intent i = TestEnv.lastStarted(EpisodesActivity.class);
        assertEquals("1", i.getStringExtra("season"));
        EpisodesActivity e = Robolectric.buildActivity(EpisodesActivity.class, i).setup().get();
        // Row 1 is the second season, so the selection becomes "2".
        TestEnv.clickRow(e.seasonList, 1, false);
        assertEquals("2", e.selectedSeason);
        TestEnv.clickRow(e.episodeList, 1, false);
        Intent play = TestEnv.lastStarted(PlayerActivity.class);
        // hkind 3 marks an episode, with the series id 501 as its parent.
        assertEquals(3, play.getIntExtra("hkind", 0));
        assertEquals(501, play.getLongExtra("parent", 0));
        // The queue holds every episode across seasons. Here index 3 is S2 E2, so season 1 holds
        // indexes 0 and 1 and S2 E1 is index 2, as the next test confirms.
        assertEquals(3, play.getIntExtra("index", -1));
        assertEquals(TestEnv.iptv().url() + "/series/demo/demo1234/5022.mkv", play.getStringArrayExtra("urls")[3]);
        assertEquals("Harbor Division · S2 E2 · Dead Reckoning", play.getStringArrayExtra("titles")[3]);
    }

    @Test
    public void seriesResumesTheSavedEpisodeUnlessItIsAlmostOver() throws Exception {
        AppSession db = AppSession.getInstance(TestEnv.ctx());
        // The series row stores the last episode id, "5021", as its extra value, and its own
        // position is 0.
        db.saveHistory(p.id, 2, 501, 0, 0, "Harbor Division", "5021");
        // The episode's progress is 600000 of 2700000 ms, which is 10 minutes of 45.
        db.saveHistory(p.id, 3, 5021, 600000, 2700000, "Spring Tide", null);
        DetailActivity d = open(2, 501);
        TestEnv.await(() -> d.resumeButton.getVisibility() == View.VISIBLE);
        assertEquals("Resume S2 E1", d.resumeButton.getText().toString());
        d.resumeButton.performClick();
        Intent play = TestEnv.lastStarted(PlayerActivity.class);
        // S2 E1 sits at queue index 2, after the two episodes of season 1.
        assertEquals(2, play.getIntExtra("index", -1));
        assertEquals(600000, play.getLongExtra("start", 0));
        // 2690000 of 2700000 ms leaves 10 s, so a second click on the same button restarts the
        // episode at 0.
        db.saveHistory(p.id, 3, 5021, 2690000, 2700000, "Spring Tide", null);
        d.resumeButton.performClick();
        assertEquals(0, TestEnv.lastStarted(PlayerActivity.class).getLongExtra("start", -1));
    }
}
