/*
 * Checks that an Xtream playlist is loaded from the test provider into the item table, with counts
 * per kind: 0 for live, 1 for movies, 2 for series. A second test blocks the on-disk spool file of
 * one list and checks that PlaylistLoader still stores the same counts by reading that list from
 * the server.
 */
package com.pelmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.session.ProgressCallback;
import app.ui.AppSession;
import app.ui.Playlist;
import app.ui.PlaylistLoader;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An Xtream playlist loads from the provider into the database. */
@RunWith(RobolectricTestRunner.class)
public class LoadJobTest {

    @Test
    public void xtreamPlaylistLoadsLiveMoviesAndSeries() throws Exception {
        Playlist p = TestEnv.loadedPlaylist();
        AppSession db = AppSession.getInstance(TestEnv.ctx());
        // 6 live channels, 4 movies and 1 series come from the provider's data.
        assertEquals(6, db.countItems(p.id, 0));
        assertEquals(4, db.countItems(p.id, 1));
        assertEquals(1, db.countItems(p.id, 2));
        // A finished load sets lastRefreshed.
        assertTrue(p.lastRefreshed > 0);
    }

    @Test
    public void aListThatCannotBeSpooledIsReadFromTheServer() throws Exception {
        TestEnv.fresh();
        Playlist p = TestEnv.xtreamPlaylist();
        // The live streams' spool file cannot be written: a folder stands in its place.
        new File(TestEnv.ctx().getCacheDir(), "pl-" + p.id + "/0-1.json").mkdirs();
        // The load is run directly with a plain ProgressCallback, with no LoadingActivity.
        PlaylistLoader.load(TestEnv.ctx(), p, new ProgressCallback());
        AppSession db = AppSession.getInstance(TestEnv.ctx());
        assertEquals(6, db.countItems(p.id, 0));
        // The counts match a normal load, so the live list was still read in full.
        assertEquals(4, db.countItems(p.id, 1));
    }
}
