/*
 * Tests the Safe Switch setting and the MENU key on the settings screen. Once a safe channel is
 * stored as "safeSid", pressing MENU starts Home and then the player on that channel, clears
 * AppState.uiForced, keeps category "3" locked and trims the recent history. A safe channel in a
 * locked category starts Home alone, and with the switch off MENU opens search instead. intents()
 * drains the started-activity queue, so each check sees only what the key press started.
 */
package com.pelmefen.app;

import static com.pelmefen.app.TestEnv.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import app.ui.AppSession;
import app.ui.AppState;
import app.ui.Playlist;
import app.ui.SafeModeHelper;
import app.ui.StreamCatalog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** The Safe Switch picks a safe channel; MENU re-locks and opens it over Home. */
@RunWith(RobolectricTestRunner.class)
public class SafeSwitchTest {

    @Before
    public void clock() {
        // SafeModeHelper.lastLaunchTime is static, so each test zeroes it and moves the main
        // looper clock one second on.
        SafeModeHelper.lastLaunchTime = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void menu(SecureBaseActivity a) {
        // Both the down and the up event are sent, as a remote's key press would be.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
    }

    /** The intents started since the last call, oldest first. */
    static List<Intent> intents() {
        List<Intent> all = new java.util.ArrayList<>();
        // Each call takes the newest remaining intent, so inserting at index 0 restores the order
        // in which they were started.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) all.add(0, i);
        return all;
    }

    @Test
    public void menuReLocksAndOpensTheChosenSafeChannelOverHome() throws Exception {
        Playlist p = TestEnv.loadedPlaylist();
        AppSession db = AppSession.getInstance(TestEnv.ctx());
        // Two history entries, one of them in the locked category; the await waits for the
        // background writes to land.
        db.saveHistory(p.id, 0, 101, 0, 0, "Metro News HD", null);
        db.saveHistory(p.id, 0, 301, 0, 0, "Late Night XXX", null);
        TestEnv.await(() -> db.getRecentSids(p.id, 0, 10).size() == 2);
        SettingsActivity a = TestEnv.settings();
        TestEnv.tile(a, "Safe Switch");
        // The switch is on by default.
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("Status: On"));
        // The neutral button leads to the channel choice; the two item clicks end on channel 101.
        TestEnv.press(AlertDialog.BUTTON_NEUTRAL);
        shadowOf(dialog()).clickOnItem(0);
        shadowOf(dialog()).clickOnItem(0);
        assertEquals(101, TestEnv.prefs().getLong("safeSid", -1));
        // Marks the UI as unlocked on group "c:3", so the MENU press has a state to undo.
        AppState.uiForced = true;
        AppState.lastGroup = "c:3";
        // Drains the intents started so far, so the list taken after MENU holds only its own.
        intents();

        menu(a);
        List<Intent> started = intents();
        assertEquals(2, started.size());
        assertEquals(HomeActivity.class.getName(), started.get(0).getComponent().getClassName());
        Intent player = started.get(1);
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(101, player.getLongExtra("sid", -1));
        assertEquals("live", player.getStringExtra("mode"));
        assertTrue(player.getBooleanExtra("safe", false));
        assertFalse(AppState.uiForced);
        StreamCatalog live = StreamCatalog.getInstance(a, p.id, 0, false);
        // The category stays locked whether asked by its "c:" group id or its plain id.
        assertFalse(AppState.canPlayChannel(live, "c:3"));
        assertFalse(AppState.canPlayChannel(live, "3"));
        // The recent history ends up holding only 101, so the entry in the locked category was
        // dropped.
        TestEnv.await(() -> db.getRecentSids(p.id, 0, 10).equals(List.of(101L)));
    }

    @Test
    public void aLockedSafeChannelFallsBackToHomeAlone() throws Exception {
        Playlist p = TestEnv.loadedPlaylist();
        // 301 is in a locked category, so MENU refuses to play it and starts only Home.
        TestEnv.prefs().edit().putLong("safeSid", 301).putLong("safePid", p.id).apply();
        SettingsActivity a = TestEnv.settings();
        intents();
        menu(a);
        List<Intent> started = intents();
        assertEquals(1, started.size());
        assertEquals(HomeActivity.class.getName(), started.get(0).getComponent().getClassName());
    }

    @Test
    public void turnedOffTheMenuKeyOpensSearchInstead() throws Exception {
        TestEnv.loadedPlaylist();
        SettingsActivity a = TestEnv.settings();
        TestEnv.tile(a, "Safe Switch");
        // The positive button turns the switch off, which is stored as "safeOn" false.
        TestEnv.press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(TestEnv.prefs().getBoolean("safeOn", true));
        intents();
        menu(a);
        List<Intent> started = intents();
        assertEquals(1, started.size());
        assertEquals(SearchActivity.class.getName(), started.get(0).getComponent().getClassName());
    }
}
