/*
 * Tests the playlists screen with two saved playlists: the loaded "Demo" and an unloaded M3U
 * "Other" served by the same local IPTV server. Each test taps a row and picks an item from its
 * menu dialog: 0 switch, 1 reload, 2 edit, 3 delete. It then checks the started intent, the
 * "active" preference or the database. After each click the helpers drain the main looper, so
 * dialog callbacks and started activities are visible to the asserts.
 */
package com.pelmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import app.ui.AppSession;
import app.ui.Playlist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

/** The playlists screen and each playlist's menu: switch, reload, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsJobTest {
    Playlist demo, other;
    PlaylistsActivity screen;

    @Before
    public void setUp() throws Exception {
        // Starts from an empty environment so Demo and Other are the only playlists; Demo, loaded
        // first, is the active one, as the "(active)" row shows.
        TestEnv.fresh();
        demo = TestEnv.loadedPlaylist();
        other = new Playlist();
        other.name = "Other";
        other.type = "m3u";
        other.url = TestEnv.iptv().url() + "/playlist.m3u";
        AppSession.getInstance(TestEnv.ctx()).savePlaylist(other);
        screen = Robolectric.buildActivity(PlaylistsActivity.class).setup().get();
        TestEnv.started();
    }

    /**
     * After a row click, the newest AlertDialog is that row's menu.
     */
    static ShadowAlertDialog latest() {
        return Shadow.extract(ShadowAlertDialog.getLatestAlertDialog());
    }

    void menu(String row, int item) {
        TestEnv.click(screen, row);
        latest().clickOnItem(item);
        // Idling runs the posted work of the chosen item, so its preference writes and started
        // activities are in place before the asserts.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void rowsShowTheActiveOneAndSwitchRestartsOnTheChosenOne() {
        assertTrue(hasText("Demo   (active)"));
        // An unloaded playlist's row shows its type, its URL and "not loaded", joined by wide
        // separators.
        assertTrue(hasText("M3U · " + other.url + "   ·   not loaded"));
        menu("Other", 0);
        // Switching stores the chosen id as active and restarts the app through StartActivity.
        assertEquals(other.id, TestEnv.prefs().getLong("active", -1));
        assertEquals(StartActivity.class.getName(), TestEnv.lastStarted().getComponent().getClassName());
    }

    @Test
    public void reloadAndEditOpenTheirScreensForThatPlaylist() {
        menu("Other", 1);
        Intent load = TestEnv.lastStarted();
        assertEquals(LoadingActivity.class.getName(), load.getComponent().getClassName());
        assertEquals(other.id, load.getLongExtra("pid", -1));
        // Reload also makes the playlist active before LoadingActivity starts with its id under
        // "pid".
        assertEquals(other.id, TestEnv.prefs().getLong("active", -1));
        menu("Demo", 2);
        Intent edit = TestEnv.lastStarted();
        assertEquals(AddPlaylistActivity.class.getName(), edit.getComponent().getClassName());
        // Edit passes the playlist id under "id", not "pid".
        assertEquals(demo.id, edit.getLongExtra("id", -1));
    }

    @Test
    public void deletingTheActivePlaylistDropsItsChannelsAndTheActiveMark() {
        menu("Demo", 3);
        assertEquals("Delete Demo?", latest().getMessage().toString());
        confirm();
        AppSession db = AppSession.getInstance(TestEnv.ctx());
        assertEquals(null, db.getPlaylist(demo.id));
        // countItems for kind 0 returns zero, so the playlist's channels were deleted with it.
        assertEquals(0, db.countItems(demo.id, 0));
        assertEquals(-1, TestEnv.prefs().getLong("active", -1));
        // The screen's own list drops the deleted row, leaving only Other.
        assertEquals(1, screen.playlists.size());
    }

    @Test
    public void deletingALinkedPlaylistHidesItFromTheNextSync() {
        // A remoteId and a matching "srvfp:" fingerprint make Other a playlist linked to the
        // server.
        other.remoteId = "r7";
        AppSession.getInstance(TestEnv.ctx()).savePlaylist(other);
        TestEnv.prefs().edit().putString("srvfp:r7", "fp7").apply();
        // The screen is rebuilt so its rows and menus reflect the re-saved playlist.
        screen = Robolectric.buildActivity(PlaylistsActivity.class).setup().get();
        menu("Other", 3);
        assertTrue(latest().getMessage().toString().contains("lumenapp.example/manage"));
        confirm();
        // Deleting copies the fingerprint under "hidden:r7", which marks it for the next sync.
        // Demo stays active because the deleted playlist was not the active one.
        assertEquals("fp7", TestEnv.prefs().getString("hidden:r7", null));
        assertEquals(demo.id, TestEnv.prefs().getLong("active", -1));
    }

    boolean hasText(String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // findViewsWithText matches any view whose text contains the given string, ignoring case,
        // so a row's full text need not match exactly.
        screen.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
