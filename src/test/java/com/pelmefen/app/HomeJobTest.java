/*
 * Tests HomeActivity over a loaded playlist. It checks the playlist line with its expiry date, the
 * Continue watching counts per kind and the tile routing. It also checks the redirect to Playlists
 * when no playlist is active and the reload of a stale playlist. Each test starts from
 * TestEnv.fresh, and the helper home drains the starts made while Home opens, so lastStarted and
 * started() show only what the test triggered.
 */
package com.pelmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.ui.AppSession;
import app.ui.Playlist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The Home screen of a loaded playlist, its tiles, counts and routing. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

    @Before
    public void setUp() {
        TestEnv.fresh();
    }

    static HomeActivity home() {
        // Setup may start activities at once. The drain that follows keeps them out of later
        // checks.
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestEnv.started();
        return h;
    }

    @Test
    public void homeShowsExpiryCountsDropsLockedHistoryAndOpensTheTiles() throws Exception {
        Playlist p = TestEnv.loadedPlaylist();
        AppSession db = AppSession.getInstance(TestEnv.ctx());
        db.saveHistory(p.id, 0, 101, 0, 0, "Metro News HD", null);
        // 301 is in the locked category, so Home must neither count this row nor keep it.
        db.saveHistory(p.id, 0, 301, 0, 0, "Late Night XXX", null);
        // 60000 of 6000000 ms is 1 minute, or 1 %, so the movie counts as unfinished.
        db.saveHistory(p.id, 1, 1001, 60000, 6000000, "The Silent Harbor", null);
        // History writes are asynchronous. Home is opened only once the movie row can be read
        // back.
        assertTrue(TestEnv.await(() -> db.getRecentHistory(p.id, 1, 5).size() == 1));
        HomeActivity h = home();
        // The loaded playlist expires 30 days after now, shown as dd/MM/yyyy.
        String expires = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(System.currentTimeMillis() + 30 * 86400000L));
        assertEquals("Demo  ·  Playlist expires " + expires, h.playlistInfoView.getText().toString());
        // Two live rows were saved, but the locked one is left out, giving "1 live".
        assertTrue(TestEnv.await(() -> h.continueWatchingText.getText().toString().equals("1 live · 1 movies · 0 series")));
        // After Home has run, the live history holds one row: the locked entry has been removed
        // from the database, not just hidden.
        assertTrue(TestEnv.await(() -> db.getRecentHistory(p.id, 0, 5).size() == 1));
        TestEnv.click(h, "Live TV");
        Intent live = TestEnv.lastStarted();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        // Live TV opens LiveActivity with kind 0, and Series gives kind 2.
        assertEquals(0, live.getIntExtra("kind", -1));
        TestEnv.click(h, "Series");
        assertEquals(2, TestEnv.lastStarted().getIntExtra("kind", -1));
        TestEnv.click(h, "Playlists");
        assertEquals(PlaylistsActivity.class.getName(), TestEnv.lastStarted().getComponent().getClassName());
    }

    @Test
    public void withoutAnActivePlaylistHomeSendsToThePlaylists() throws Exception {
        TestEnv.loadedPlaylist();
        // Without the "active" preference there is no playlist to show, so Home sends the user to
        // the playlists.
        TestEnv.prefs().edit().remove("active").apply();
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(TestEnv.started().contains(PlaylistsActivity.class.getName()));
    }

    @Test
    public void aPlaylistOlderThanTheRefreshPeriodIsReloaded() throws Exception {
        Playlist p = TestEnv.loadedPlaylist();
        // 25 hours in the past, which the test expects to be older than the refresh period.
        long old = System.currentTimeMillis() - 25 * 3600000L;
        p.lastRefreshed = old;
        AppSession.getInstance(TestEnv.ctx()).savePlaylist(p);
        home();
        // Waits for the reload to store a newer lastRefreshed than the old value.
        assertTrue(TestEnv.await(() -> AppSession.getInstance(TestEnv.ctx()).getPlaylist(p.id).lastRefreshed > old));
    }
}
