/*
 * Covers LoadingActivity around a playlist load. A successful M3U load opens Home. A login failure
 * shows a dialog whose buttons retry, go to the playlists or edit the playlist. An empty list on
 * reload keeps the items already stored. One test also feeds M3uParser directly and reads the
 * stored catch-up days. Each test starts reset with the terms accepted, and failures are read
 * through the latest AlertDialog's shadow.
 */
package com.pelmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import app.dispatch.LoadProgressCallback;
import app.iptv.M3uParser;
import app.session.ProgressCallback;
import app.ui.AppSession;
import app.ui.ContentWriter;
import app.ui.Playlist;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import android.database.Cursor;

import java.io.BufferedReader;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.IptvServer;

/** Around the plain Xtream load: LoadingActivity's outcome, the failure dialog, an M3U list. */
@RunWith(RobolectricTestRunner.class)
public class LoadingJobTest {

    @Before
    public void setUp() {
        TestEnv.fresh();
        TestEnv.acceptTerms();
    }

    static void load(long pid) {
        // Builds LoadingActivity for the given playlist id, and the load then runs asynchronously.
        Robolectric.buildActivity(LoadingActivity.class, new Intent().putExtra("pid", pid)).setup();
    }

    static AlertDialog failureDialog() throws Exception {
        assertTrue(TestEnv.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Fully qualified, because the local helper Shadow hides Robolectric's Shadow class.
        assertEquals("Could not load playlist", ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(d)).getTitle());
        return d;
    }

    static Playlist m3u(String path) throws Exception {
        Playlist p = new Playlist();
        p.name = "List";
        p.type = "m3u";
        // The URL points at a path on the test IPTV server.
        p.url = TestEnv.iptv().url() + path;
        // Saving assigns the playlist its id, which the callers then pass to load.
        AppSession.getInstance(TestEnv.ctx()).savePlaylist(p);
        return p;
    }

    @Test
    public void m3uPlaylistLoadsAndOpensHome() throws Exception {
        Playlist p = m3u("/playlist.m3u");
        load(p.id);
        assertTrue(TestEnv.await(() -> TestEnv.started().contains(HomeActivity.class.getName())));
        AppSession db = AppSession.getInstance(TestEnv.ctx());
        assertEquals(6, db.countItems(p.id, 0));
        assertEquals(4, db.countItems(p.id, 1));
        // The same server's M3U list yields 4 series items, whereas the Xtream load stores 1.
        assertEquals(4, db.countItems(p.id, 2));
        assertTrue(db.getPlaylist(p.id).lastRefreshed > 0);
    }

    @Test
    public void wrongPasswordShowsLoginFailedAndEditOpensThePlaylist() throws Exception {
        Playlist p = TestEnv.xtreamPlaylist();
        p.password = "wrong";
        AppSession.getInstance(TestEnv.ctx()).savePlaylist(p);
        load(p.id);
        AlertDialog d = failureDialog();
        assertTrue(Shadow(d).getMessage().toString().startsWith("Login failed"));
        assertEquals("Retry", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Playlists", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The neutral button opens the playlist's editor, keyed by its id.
        d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Intent edit = TestEnv.lastStarted();
        assertEquals(AddPlaylistActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(p.id, edit.getLongExtra("id", -1));
    }

    @Test
    public void retryAfterTheLoginIsMendedOpensHome() throws Exception {
        Playlist p = TestEnv.xtreamPlaylist();
        String good = p.password;
        p.password = "wrong";
        AppSession.getInstance(TestEnv.ctx()).savePlaylist(p);
        load(p.id);
        AlertDialog d = failureDialog();
        p.password = good;
        // The mended password is saved before Retry, because the load reads the playlist from the
        // database.
        AppSession.getInstance(TestEnv.ctx()).savePlaylist(p);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestEnv.await(() -> TestEnv.started().contains(HomeActivity.class.getName())));
        assertEquals(6, AppSession.getInstance(TestEnv.ctx()).countItems(p.id, 0));
    }

    @Test
    public void anEmptyM3uOnReloadKeepsTheLoadedChannels() throws Exception {
        Playlist p = m3u("/playlist.m3u");
        load(p.id);
        assertTrue(TestEnv.await(() -> TestEnv.started().contains(HomeActivity.class.getName())));
        Path dir = Files.createTempDirectory("iptv");
        // The data file is read from a path relative to the working directory, and the live, movie
        // and series arrays are then emptied.
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs/data/iptv.json"))).getAsJsonObject();
        for (String k : new String[]{"live_streams", "vod_streams", "series"}) data.add(k, new JsonArray());
        Files.writeString(dir.resolve("iptv.json"), data.toString());
        // A second server serves the emptied copy, and the finally block stops it even if an
        // assertion fails.
        IptvServer empty = IptvServer.start(dir, 0);
        try {
            // Reloaded from the database so the change is made on the stored playlist.
            p = AppSession.getInstance(TestEnv.ctx()).getPlaylist(p.id);
            p.url = empty.url() + "/playlist.m3u";
            AppSession.getInstance(TestEnv.ctx()).savePlaylist(p);
            load(p.id);
            assertTrue(Shadow(failureDialog()).getMessage().toString().startsWith("The playlist is empty"));
            // The failed reload leaves the 6 channels from the first load in place.
            assertEquals(6, AppSession.getInstance(TestEnv.ctx()).countItems(p.id, 0));
        } finally {
            empty.stop();
        }
    }

    @Test
    public void aCatchupFlagBeforeTheDayCountKeepsTheDayCount() throws Exception {
        Playlist p = m3u("/playlist.m3u");
        AppSession db = AppSession.getInstance(TestEnv.ctx());
        // The first entry gives catchup before catchup-days="3". The second gives catchup with no
        // day count.
        String list = "#EXTM3U\n#EXTINF:-1 catchup=\"default\" catchup-days=\"3\",News\nhttp://tv.example/1.ts\n"
                + "#EXTINF:-1 catchup=\"default\",Sport\nhttp://tv.example/2.ts\n";
        // The parser writes straight through a ContentWriter on this playlist, without
        // LoadingActivity.
        M3uParser.parse(new BufferedReader(new StringReader(list)), new ContentWriter(db.getWritableDatabase(), p.id),
                new LoadProgressCallback(new ProgressCallback()));
        // Ordered by sid, so News comes before Sport.
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT adays FROM items WHERE pid=? ORDER BY sid",
                new String[] {"" + p.id})) {
            assertTrue(c.moveToFirst());
            assertEquals(3, c.getInt(0));
            assertTrue(c.moveToNext());
            // With no catchup-days, Sport gets 7 days.
            assertEquals(7, c.getInt(0));
        }
    }

    /**
     * Returns the Robolectric shadow of a dialog, which can read its message.
     */
    static ShadowAlertDialog Shadow(AlertDialog d) {
        return org.robolectric.shadow.api.Shadow.extract(d);
    }
}
