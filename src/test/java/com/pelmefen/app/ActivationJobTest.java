/*
 * Drives ActivationActivity under Robolectric against the app server the test setup selects,
 * checking the device line, the status text and which screen Continue or a status refresh leads
 * to. Each test starts from TestEnv.fresh() and opens the screen through open(). It then either
 * clicks Continue or runs ActivityTask2 directly with a config built by config(). Licence status
 * and the active playlist sit in shared preferences that tests edit between steps, so the order of
 * edits, clicks and task runs inside a test matters.
 */
package com.pelmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.ui.ActivityTask2;
import app.ui.ChannelItem;
import app.ui.LicenceSync;
import app.ui.Playlist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Device registration and licence status against the app's server stand-in, which refuses. */
@RunWith(RobolectricTestRunner.class)
public class ActivationJobTest {

    @Before
    public void setUp() {
        TestEnv.fresh();
    }

    /**
     * Terms are accepted and the server chosen before the activity is built, since setup() starts
     * it at once. The wait on "Status:" lets the first status load finish before any test action,
     * and started() is read once afterwards with its result dropped.
     */
    static ActivationActivity open(Intent i) throws Exception {
        TestEnv.acceptTerms();
        TestEnv.useAppServer();
        ActivationActivity a = Robolectric.buildActivity(ActivationActivity.class, i).setup().get();
        assertTrue(TestEnv.await(() -> a.statusView.getText().toString().contains("Status:")));
        TestEnv.started();
        return a;
    }

    @Test
    public void refusedRegistrationLeavesTheDeviceUnregisteredOnTheScreen() throws Exception {
        // With the "auto" extra and a server that refuses registration, no credentials are stored
        // and the status shows "-" and zero playlists. Continue then only shows a toast and starts
        // no screen.
        ActivationActivity a = open(new Intent().putExtra("auto", true));
        assertFalse(LicenceSync.hasCredentials(a));
        assertTrue(a.deviceView.getText().toString().startsWith("Device ID:  not registered"));
        String status = a.statusView.getText().toString();
        assertTrue(status, status.contains("Status: -") && status.endsWith("Playlists: 0"));
        TestEnv.click(a, "Continue");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Couldn't verify your licence"));
        assertEquals(List.of(), TestEnv.started());
    }

    @Test
    public void registeredDeviceIsStoppedByTheSigningCheckBeforeAnyLicenceCall() throws Exception {
        // A stored device id and key count as registered, so the id shows, but the status text
        // begins with the signing-check message.
        TestEnv.prefs().edit().putString("deviceId", "d1").putString("deviceKey", "k1").apply();
        ActivationActivity a = open(new Intent());
        assertTrue(a.deviceView.getText().toString().contains("d1"));
        assertTrue(a.statusView.getText().toString().startsWith("This copy isn't official\n"));
    }

    @Test
    public void continueOpensHomeOnlyWithAValidLicenceAndAPlaylist() throws Exception {
        ActivationActivity a = open(new Intent());
        // Continue is gated first on cfgStatus, then on having a playlist. Only an active status
        // plus an Xtream playlist starts HomeActivity.
        TestEnv.prefs().edit().putString("cfgStatus", "expired").apply();
        TestEnv.click(a, "Continue");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Subscription expired"));
        TestEnv.prefs().edit().putString("cfgStatus", "active").apply();
        TestEnv.click(a, "Continue");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No playlist yet"));
        TestEnv.xtreamPlaylist();
        TestEnv.click(a, "Continue");
        assertEquals(List.of(HomeActivity.class.getName()), TestEnv.started());
    }

    /**
     * The title carries the licence status and info the remote playlist ids, e.g. config("active",
     * "r1") is status active with one id, r1.
     */
    static ChannelItem config(String status, String... remoteIds) {
        ChannelItem c = new ChannelItem();
        c.title = status;
        for (String rid : remoteIds) c.info.add(rid);
        return c;
    }

    @Test
    public void freshStatusDecidesWhereTheScreenGoes() throws Exception {
        ActivationActivity a = open(new Intent());
        // An expired subscription restarts the screen for renewal.
        new ActivityTask2(a, config("expired"), null, 0, 0).run();
        List<Intent> next = TestEnv.startedIntents();
        assertEquals(ActivationActivity.class.getName(), next.get(0).getComponent().getClassName());
        assertTrue(next.get(0).getBooleanExtra("renew", false));
        // A server playlist that the sync linked becomes active and is loaded.
        Playlist p = TestEnv.xtreamPlaylist();
        p.remoteId = "r1";
        a.appSession.savePlaylist(p);
        TestEnv.prefs().edit().remove("active").apply();
        a.stopped = false;
        // stopped is set back to false and the active key removed first, so this run starts from a
        // live screen with no active playlist. Remote id r1 in the config then makes the saved r1
        // playlist active and LoadingActivity starts.
        new ActivityTask2(a, config("active", "r1"), null, 1, 0).run();
        assertEquals(p.id, TestEnv.prefs().getLong("active", -1));
        assertEquals(LoadingActivity.class.getName(), TestEnv.startedIntents().get(0).getComponent().getClassName());
    }

    @Test
    public void renewalScreenMovesOnOnceTheSubscriptionIsActiveAgain() throws Exception {
        ActivationActivity a = open(new Intent().putExtra("renew", true));
        TestEnv.xtreamPlaylist();
        // On the renewal screen, an expired status starts nothing, and the later active status
        // moves on to LoadingActivity.
        new ActivityTask2(a, config("expired"), null, 0, 0).run();
        assertEquals(List.of(), TestEnv.started());
        new ActivityTask2(a, config("active"), null, 0, 0).run();
        assertEquals("Subscription renewed", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(LoadingActivity.class.getName()), TestEnv.started());
    }
}
