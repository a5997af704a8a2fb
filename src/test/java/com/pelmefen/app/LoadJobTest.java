package com.pelmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ui.AppSession;
import app.ui.Playlist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J5: an Xtream playlist loads from the provider into the database. */
@RunWith(RobolectricTestRunner.class)
public class LoadJobTest {

    @Test
    public void xtreamPlaylistLoadsLiveMoviesAndSeries() throws Exception {
        Playlist p = TestEnv.loadedPlaylist();
        AppSession db = AppSession.getInstance(TestEnv.ctx());
        assertEquals(6, db.countItems(p.id, 0));
        assertEquals(4, db.countItems(p.id, 1));
        assertEquals(1, db.countItems(p.id, 2));
        assertTrue(p.lastRefreshed > 0);
    }
}
