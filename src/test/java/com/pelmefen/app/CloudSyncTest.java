/*
 * Feeds LicenceSync.syncPlaylists configs built from JSON playlists and checks the rows AppSession
 * then holds. It also feeds applyConfig licence JSON to check the expiry and renewal flags. sync()
 * wraps the playlists in a ChannelItem titled "active", so every sync here is for an active
 * account. save() stores a playlist under a given remote id. setUp gives each test a fresh state
 * with terms accepted.
 */
package com.pelmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.ui.AppSession;
import app.ui.ChannelItem;
import app.ui.LicenceSync;
import app.ui.Playlist;
import app.ui.PlaylistDialogListener;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account's server playlists synced into the database; the licence state LicenceSync keeps. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    AppSession db;

    @Before
    public void setUp() {
        TestEnv.fresh();
        TestEnv.acceptTerms();
        db = AppSession.getInstance(TestEnv.ctx());
    }

    static JsonObject xtream(String rid, String name, String pass) {
        JsonObject o = new JsonObject();
        o.addProperty("id", rid);
        o.addProperty("name", name);
        o.addProperty("server", "http://tv.example:8080/");
        o.addProperty("username", "u");
        o.addProperty("password", pass);
        return o;
    }

    static void sync(JsonObject... playlists) {
        ChannelItem cfg = new ChannelItem();
        cfg.title = "active";
        for (JsonObject p : playlists) cfg.info.add(p);
        LicenceSync.syncPlaylists(TestEnv.ctx(), cfg);
    }

    static Playlist save(Playlist p, String rid) {
        p.remoteId = rid;
        AppSession.getInstance(TestEnv.ctx()).savePlaylist(p);
        return p;
    }

    @Test
    public void serverPlaylistsAreCreatedLocalOnesAdoptedAndStaleOnesRemoved() {
        Playlist local = new Playlist();
        local.type = "m3u";
        local.url = "http://m.example/list.m3u";
        save(local, "");
        Playlist gone = new Playlist();
        gone.type = "m3u";
        gone.url = "http://old.example/a.m3u";
        save(gone, "r9");
        TestEnv.prefs().edit().putLong("active", gone.id).apply();
        JsonObject m3u = new JsonObject();
        m3u.addProperty("id", "r2");
        m3u.addProperty("type", "m3u");
        m3u.addProperty("url", "http://m.example/list.m3u");
        // The local M3U with no remote id and r2's URL is kept under its own id. r9 is missing
        // from the server list, so it is deleted along with the active key that pointed at it. r1
        // is created with the trailing slash stripped, leaving two rows.
        sync(xtream("r1", "Cloud", "p"), m3u);
        Playlist created = db.getPlaylistByRid("r1");
        assertEquals("Cloud", created.name);
        assertEquals("http://tv.example:8080", created.server);
        assertEquals(0, created.lastRefreshed);
        assertEquals(local.id, db.getPlaylistByRid("r2").id);
        assertNull(db.getPlaylist(gone.id));
        assertFalse(TestEnv.prefs().contains("active"));
        assertEquals(2, db.getPlaylists().size());
    }

    @Test
    public void aLoadedPlaylistIsReloadedOnlyWhenItsSourceChanges() {
        sync(xtream("r1", "Cloud", "p"));
        Playlist p = db.getPlaylistByRid("r1");
        // lastRefreshed 5 marks the row as loaded. A repeat sync and a rename keep it, while a new
        // password counts as a source change and resets it to 0.
        p.lastRefreshed = 5;
        db.savePlaylist(p);
        sync(xtream("r1", "Cloud", "p"));
        sync(xtream("r1", "Renamed", "p"));
        p = db.getPlaylistByRid("r1");
        assertEquals("Renamed", p.name);
        assertEquals(5, p.lastRefreshed);
        sync(xtream("r1", "Renamed", "new"));
        p = db.getPlaylistByRid("r1");
        assertEquals("new", p.password);
        assertEquals(0, p.lastRefreshed);
    }

    @Test
    public void aPlaylistTheUserDeletedStaysAwayUntilTheServerChangesIt() {
        sync(xtream("r1", "Cloud", "p"));
        PlaylistsActivity a = Robolectric.buildActivity(PlaylistsActivity.class).setup().get();
        // After a delete through PlaylistDialogListener, an identical sync does not bring r1 back,
        // while one with a changed password recreates it.
        new PlaylistDialogListener(a, db.getPlaylistByRid("r1"), 1).onClick(null, 0);
        assertNull(db.getPlaylistByRid("r1"));
        sync(xtream("r1", "Cloud", "p"));
        assertNull(db.getPlaylistByRid("r1"));
        sync(xtream("r1", "Cloud", "changed"));
        assertNotNull(db.getPlaylistByRid("r1"));
    }

    static void apply(String status, long licExpiresIn) {
        // Expiry is written as UTC with a Z suffix, and licExpiresIn is a millisecond offset from
        // now. For example, 12 * 3600_000 is 12 hours ahead and -4 * 86400_000 is four days past.
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        LicenceSync.applyConfig(TestEnv.ctx(), "{\"status\":\"" + status + "\",\"lic_token\":\"t\",\"lic_expires_at\":\""
                + f.format(new java.util.Date(System.currentTimeMillis() + licExpiresIn)) + "\"}");
    }

    @Test
    public void theLicenceIsDueForRenewalNearItsExpiryUnlessExpired() {
        // Active with 12 hours left is due for renewal and active four days past expiry is not. An
        // expired status is not due even with time left.
        apply("active", 12 * 3600_000L);
        assertTrue(LicenceSync.isLicenceRenewalDue(TestEnv.ctx()));
        apply("active", -4 * 86400_000L);
        assertFalse(LicenceSync.isLicenceRenewalDue(TestEnv.ctx()));
        apply("expired", 12 * 3600_000L);
        assertTrue(LicenceSync.isExpired(TestEnv.ctx()));
        assertFalse(LicenceSync.isLicenceRenewalDue(TestEnv.ctx()));
    }
}
