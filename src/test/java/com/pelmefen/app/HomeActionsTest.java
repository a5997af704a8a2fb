/*
 * Tests two Home actions against a loaded playlist and the app server that TestEnv.useAppServer
 * points to. "Account" opens a dialog built from the device and licence preferences and the
 * playlist account, and its neutral button leads to ActivationActivity. "Reload" syncs the licence
 * first and then opens LoadingActivity, or goes to renewal when the saved licence status is
 * expired. setUp drains the activities started when Home opens, so each test sees only the starts
 * it causes.
 */
package com.pelmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;

import app.ui.Playlist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The Home "Account" dialog and "Reload". */
@RunWith(RobolectricTestRunner.class)
public class HomeActionsTest {
    Playlist p;
    HomeActivity home;

    @Before
    public void setUp() throws Exception {
        TestEnv.fresh();
        p = TestEnv.loadedPlaylist();
        // Reload syncs the licence with the app server, so the tests point at the local one.
        TestEnv.useAppServer();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Drains the starts made while Home opened, so the check of started() in the first test
        // sees only ActivationActivity.
        TestEnv.started();
    }

    @Test
    public void accountShowsDeviceLicenceAndPlaylistAndLeadsToActivation() {
        // The ISO timestamp in cfgExp is shown as day, short month name and year.
        TestEnv.prefs().edit().putString("deviceId", "d1").putString("deviceKey", "k1")
                .putString("cfgPlan", "basic").putString("cfgExp", "2027-01-31T12:00:00Z").apply();
        TestEnv.click(home, "Account");
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String msg = shadowOf(d).getMessage().toString();
        // The account lines come partly from the preferences above and partly from the playlist's
        // provider account.
        for (String line : new String[]{"Device ID: d1", "Device Key: k1", "Plan: basic · expires 31 Jan 2027",
                "Active playlist: Demo", "Username: demo", "Status: Active", "Max connections: 2"}) {
            // Requiring "\n" after each line keeps a prefix from passing. For example, "Max
            // connections: 2" would not match "Max connections: 20".
            assertTrue(msg, msg.contains(line + "\n"));
        }
        d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The activity start is posted to the main looper, so it is run before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of(ActivationActivity.class.getName()), TestEnv.started());
    }

    @Test
    public void reloadSyncsTheLicenceThenLoadsTheActivePlaylist() throws Exception {
        TestEnv.click(home, "Reload");
        // The toast appears at once, before the asynchronous sync finishes.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Syncing"));
        List<Intent> next = new java.util.ArrayList<>();
        // addAll returns true only once startedIntents is not empty, so the await ends at the
        // first start.
        assertTrue(TestEnv.await(() -> next.addAll(TestEnv.startedIntents())));
        assertEquals(LoadingActivity.class.getName(), next.get(0).getComponent().getClassName());
        assertEquals(p.id, next.get(0).getLongExtra("pid", -1));
    }

    @Test
    public void reloadWithAnExpiredLicenceGoesToRenewalNotToTheLoad() throws Exception {
        // A stored "expired" status makes Reload send the user to renewal and skip the load.
        TestEnv.prefs().edit().putString("cfgStatus", "expired").apply();
        TestEnv.click(home, "Reload");
        List<Intent> next = new java.util.ArrayList<>();
        assertTrue(TestEnv.await(() -> next.addAll(TestEnv.startedIntents())));
        assertEquals(ActivationActivity.class.getName(), next.get(0).getComponent().getClassName());
        // The renew flag tells ActivationActivity that this is a renewal.
        assertTrue(next.get(0).getBooleanExtra("renew", false));
    }
}
