/*
 * Fills the Xtream or M3U form of AddPlaylistActivity and checks what the save button stores
 * through AppSession and which screen starts next. open() accepts the terms before building the
 * activity. only() asserts that exactly one playlist exists and returns it, so each successful
 * save must leave a single record. The refused inputs must leave none.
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Add or edit a playlist on AddPlaylistActivity, then go on to its load. */
@RunWith(RobolectricTestRunner.class)
public class AddPlaylistJobTest {

    @Before
    public void setUp() {
        TestEnv.fresh();
    }

    static AddPlaylistActivity open(Intent i) {
        TestEnv.acceptTerms();
        return Robolectric.buildActivity(AddPlaylistActivity.class, i).setup().get();
    }

    static Playlist only() {
        List<Playlist> all = AppSession.getInstance(TestEnv.ctx()).getPlaylists();
        assertEquals(1, all.size());
        return all.get(0);
    }

    @Test
    public void xtreamLoginIsSavedMadeActiveAndLoaded() throws Exception {
        AddPlaylistActivity a = open(new Intent().putExtra("first", true));
        // The server is typed with a trailing slash, which the stored value lacks. The name
        // becomes the host, the playlist is made active, and LoadingActivity gets its id under
        // "pid".
        a.serverInput.setText(TestEnv.iptv().url() + "/");
        a.usernameInput.setText("demo");
        a.passwordInput.setText("demo1234");
        a.saveButton.performClick();
        Playlist p = only();
        assertEquals("xtream", p.type);
        assertEquals(TestEnv.iptv().url(), p.server);
        assertEquals("127.0.0.1", p.name);
        assertEquals(p.id, TestEnv.prefs().getLong("active", -1));
        Intent next = TestEnv.lastStarted();
        assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(p.id, next.getLongExtra("pid", -1));
    }

    @Test
    public void pastedGetPhpLinkGivesServerUserAndPassword() throws Exception {
        AddPlaylistActivity a = open(new Intent());
        a.serverInput.setText(TestEnv.iptv().url().substring(7) + "/get.php?username=demo&password=demo1234&type=m3u_plus");
        a.saveButton.performClick();
        Playlist p = only();
        assertEquals(TestEnv.iptv().url(), p.server);
        assertEquals("demo", p.username);
        assertEquals("demo1234", p.password);
    }

    @Test
    public void m3uUrlIsSavedFromTheM3uTab() throws Exception {
        AddPlaylistActivity a = open(new Intent());
        a.m3uTab.performClick();
        a.nameInput.setText("Mine");
        a.m3uUrlInput.setText(TestEnv.iptv().url() + "/playlist.m3u");
        a.saveButton.performClick();
        Playlist p = only();
        assertEquals("m3u", p.type);
        assertEquals("Mine", p.name);
        assertEquals(TestEnv.iptv().url() + "/playlist.m3u", p.url);
    }

    @Test
    public void missingPasswordOrBadM3uUrlSavesNothing() throws Exception {
        // A missing password gives a toast and moves focus to the password field. On the M3U tab
        // an ftp URL is refused, and neither attempt stores a playlist.
        AddPlaylistActivity a = open(new Intent());
        a.serverInput.setText(TestEnv.iptv().url());
        a.usernameInput.setText("demo");
        a.saveButton.performClick();
        assertEquals("Please enter the server, username and password", ShadowToast.getTextOfLatestToast());
        assertTrue(a.passwordInput.hasFocus());
        a.m3uTab.performClick();
        a.m3uUrlInput.setText("ftp://example.com/list.m3u");
        a.saveButton.performClick();
        assertEquals("Please enter a valid http(s) M3U URL", ShadowToast.getTextOfLatestToast());
        assertTrue(AppSession.getInstance(TestEnv.ctx()).getPlaylists().isEmpty());
    }

    @Test
    public void editKeepsTheIdAndResetsTheLoadedMark() throws Exception {
        // Opening with an existing id pre-fills the form. Saving the edit keeps that id and sets
        // lastRefreshed to 0, so the playlist counts as not loaded.
        Playlist old = TestEnv.loadedPlaylist();
        AddPlaylistActivity a = open(new Intent().putExtra("id", old.id));
        assertEquals("demo1234", a.passwordInput.getText().toString());
        a.passwordInput.setText("other");
        a.saveButton.performClick();
        Playlist p = only();
        assertEquals(old.id, p.id);
        assertEquals("other", p.password);
        assertEquals(0, p.lastRefreshed);
    }
}
