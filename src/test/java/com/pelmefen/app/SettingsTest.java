/*
 * Tests the settings grid. One test taps every tile of SETTINGS_ITEMS and requires each to start
 * an activity, show a dialog or show a toast. The others check the live-format choice, the
 * playlist health report against a working and a dead server, and the TMDB key dialog with a
 * refused and an accepted key. UiUtils keeps the TMDB key in static fields, so the @After hook
 * clears them for the next test.
 */
package com.pelmefen.app;

import static com.pelmefen.app.TestEnv.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import app.ui.AppSession;
import app.ui.MetadataCache;
import app.ui.Playlist;
import app.ui.StreamCatalog;
import app.ui.UiUtils;

import org.junit.After;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Security;

import stubs.DeviceKeyStore;
import stubs.IptvServer;

/** The settings grid, a choice, the playlist health check and the TMDB key check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void forgetTmdbKey() {
        UiUtils.tmdbKey = null;
        UiUtils.tmdbKeyLoaded = false;
    }

    /**
     * ShadowDialog keeps every dialog ever shown, so isShowing skips dismissed ones. The title
     * must match exactly, not just contain the text.
     */
    static boolean shown(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing() && title.contentEquals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) return true;
        return false;
    }

    /**
     * Opens the health tile, waits until its report dialog is showing because it fills in
     * asynchronously, and returns the report text.
     */
    static String health() throws Exception {
        SettingsActivity a = TestEnv.settings();
        TestEnv.tile(a, "Playlist health");
        TestEnv.await(() -> shown("Playlist health"));
        return shadowOf(dialog()).getMessage().toString();
    }

    @Test
    public void everyTileOfTheGridOpensItsDialogOrScreen() throws Exception {
        TestEnv.acceptTerms();
        TestEnv.xtreamPlaylist();
        SettingsActivity a = TestEnv.settings();
        for (Object[] item : SettingsActivity.SETTINGS_ITEMS) {
            // Counts taken before the tap. A rise in either count, or a started activity, counts
            // as the tile responding. Reading the started activity also removes it, so the next
            // tile starts from a clear queue.
            int dialogs = ShadowDialog.getShownDialogs().size(), toasts = ShadowToast.shownToastCount();
            TestEnv.tile(a, (String) item[0]);
            boolean started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null;
            // The tile's label is the failure message, naming the tile that did nothing.
            assertTrue((String) item[0], started || ShadowDialog.getShownDialogs().size() > dialogs || ShadowToast.shownToastCount() > toasts);
        }
        // The health tile fills its dialog asynchronously; the test ends only once that dialog is
        // shown.
        TestEnv.await(() -> shown("Playlist health"));
    }

    @Test
    public void aChosenLiveFormatIsStoredAndBuildsTheLiveUrls() throws Exception {
        Playlist p = TestEnv.loadedPlaylist();
        SettingsActivity a = TestEnv.settings();
        TestEnv.tile(a, "Live format TS / HLS");
        // Item 1 stores "ts", and resolveStreamUrl then ends channel 101's URL in ".ts".
        shadowOf(dialog()).clickOnItem(1);
        assertEquals("ts", TestEnv.prefs().getString("liveFormat", null));
        StreamCatalog live = StreamCatalog.getInstance(a, p.id, 0, false);
        assertTrue(live.resolveStreamUrl(live.index.findItem(101)).endsWith("/101.ts"));
    }

    @Test
    public void healthCheckReportsTheProviderAccountAndTheCache() throws Exception {
        Playlist p = TestEnv.loadedPlaylist();
        String report = health();
        assertTrue(report, report.contains("Main server: OK"));
        assertTrue(report, report.contains("Status: Active"));
        assertTrue(report, report.contains("Connections: 0 / 2"));
        // Matches the loaded playlist's contents: 6 live, 4 movies, 1 series; the 0 / 2
        // connections come from the server's account reply.
        assertTrue(report, report.contains("Cached: 6 live · 4 movies · 1 series"));
        assertTrue(report, report.contains("Last loaded: "));
        // The neutral button reloads the playlist through LoadingActivity, passing its id under
        // "pid".
        TestEnv.press(AlertDialog.BUTTON_NEUTRAL);
        android.content.Intent reload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), reload.getComponent().getClassName());
        assertEquals(p.id, reload.getLongExtra("pid", -1));
    }

    @Test
    public void healthCheckReportsADeadMainServerAndTriesTheBackup() throws Exception {
        TestEnv.acceptTerms();
        Playlist p = TestEnv.xtreamPlaylist();
        // A server started and then stopped leaves a URL that no longer answers. It becomes the
        // main server and the working one becomes the backup.
        IptvServer dead = IptvServer.start(0);
        dead.stop();
        p.backupServer = p.server;
        p.server = dead.url();
        AppSession.getInstance(TestEnv.ctx()).savePlaylist(p);
        String report = health();
        assertTrue(report, report.contains("Main server: FAILED"));
        assertTrue(report, report.contains("Backup server: OK"));
        // This playlist was never loaded, so the report has no "Last loaded" line.
        assertFalse(report, report.contains("Last loaded"));
    }

    @Test
    public void aKeyTmdbRefusesIsReportedAndNotStored() throws Exception {
        TestEnv.acceptTerms();
        TestEnv.tmdb();
        SettingsActivity a = TestEnv.settings();
        TestEnv.tile(a, "TMDB API key (optional)");
        // "invalid-key" is refused by the key check, and nothing is written under "tmdbKeyEnc".
        TestEnv.find(dialog().getWindow().getDecorView(), EditText.class, null).setText("invalid-key");
        TestEnv.press(AlertDialog.BUTTON_POSITIVE);
        TestEnv.await(() -> shown("Key not valid"));
        assertFalse(TestEnv.prefs().contains("tmdbKeyEnc"));
    }

    @Test
    public void aKeyTmdbAcceptsIsStoredEncrypted() throws Exception {
        // Registers the DeviceKeyStore security provider before the accepted key is encrypted and
        // stored.
        Security.addProvider(new DeviceKeyStore());
        TestEnv.acceptTerms();
        TestEnv.tmdb();
        SettingsActivity a = TestEnv.settings();
        TestEnv.tile(a, "TMDB API key (optional)");
        TestEnv.find(dialog().getWindow().getDecorView(), EditText.class, null).setText("k3y-0123456789");
        TestEnv.press(AlertDialog.BUTTON_POSITIVE);
        TestEnv.await(() -> shown("Key works"));
        String enc = TestEnv.prefs().getString("tmdbKeyEnc", "");
        // The stored value must be present and must not contain the key's digits in plain text.
        assertFalse(enc, enc.isEmpty() || enc.contains("0123456789"));
        // With the cached key cleared, getTmdbKey has to read and decrypt the stored value, which
        // must return the original key.
        forgetTmdbKey();
        assertEquals("k3y-0123456789", UiUtils.getTmdbKey(a));
        assertTrue(MetadataCache.hasApiKey(a));
    }
}
