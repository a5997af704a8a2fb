package com.pelmefen.app;

import static com.pelmefen.app.TestEnv.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import android.security.keystore.KeyGenParameterSpec;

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

import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import stubs.IptvServer;

/** J22: the settings grid, a choice, the playlist health check and the TMDB key check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void forgetTmdbKey() {
        UiUtils.tmdbKey = null;
        UiUtils.tmdbKeyLoaded = false;
    }

    static boolean shown(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing() && title.contentEquals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) return true;
        return false;
    }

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
            int dialogs = ShadowDialog.getShownDialogs().size(), toasts = ShadowToast.shownToastCount();
            TestEnv.tile(a, (String) item[0]);
            boolean started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null;
            assertTrue((String) item[0], started || ShadowDialog.getShownDialogs().size() > dialogs || ShadowToast.shownToastCount() > toasts);
        }
        TestEnv.await(() -> shown("Playlist health"));
    }

    @Test
    public void aChosenLiveFormatIsStoredAndBuildsTheLiveUrls() throws Exception {
        Playlist p = TestEnv.loadedPlaylist();
        SettingsActivity a = TestEnv.settings();
        TestEnv.tile(a, "Live format TS / HLS");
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
        assertTrue(report, report.contains("Cached: 6 live · 4 movies · 1 series"));
        assertTrue(report, report.contains("Last loaded: "));
        TestEnv.press(AlertDialog.BUTTON_NEUTRAL);
        android.content.Intent reload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), reload.getComponent().getClassName());
        assertEquals(p.id, reload.getLongExtra("pid", -1));
    }

    @Test
    public void healthCheckReportsADeadMainServerAndTriesTheBackup() throws Exception {
        TestEnv.acceptTerms();
        Playlist p = TestEnv.xtreamPlaylist();
        IptvServer dead = IptvServer.start(0);
        dead.stop();
        p.backupServer = p.server;
        p.server = dead.url();
        AppSession.getInstance(TestEnv.ctx()).savePlaylist(p);
        String report = health();
        assertTrue(report, report.contains("Main server: FAILED"));
        assertTrue(report, report.contains("Backup server: OK"));
        assertFalse(report, report.contains("Last loaded"));
    }

    @Test
    public void aKeyTmdbRefusesIsReportedAndNotStored() throws Exception {
        TestEnv.acceptTerms();
        TestEnv.tmdb();
        SettingsActivity a = TestEnv.settings();
        TestEnv.tile(a, "TMDB API key (optional)");
        TestEnv.find(dialog().getWindow().getDecorView(), EditText.class, null).setText("invalid-key");
        TestEnv.press(AlertDialog.BUTTON_POSITIVE);
        TestEnv.await(() -> shown("Key not valid"));
        assertFalse(TestEnv.prefs().contains("tmdbKeyEnc"));
    }

    @Test
    public void aKeyTmdbAcceptsIsStoredEncrypted() throws Exception {
        Security.addProvider(new Provider("AndroidKeyStore", "1", "test key store") {{
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Gen.class.getName());
        }});
        TestEnv.acceptTerms();
        TestEnv.tmdb();
        SettingsActivity a = TestEnv.settings();
        TestEnv.tile(a, "TMDB API key (optional)");
        TestEnv.find(dialog().getWindow().getDecorView(), EditText.class, null).setText("k3y-0123456789");
        TestEnv.press(AlertDialog.BUTTON_POSITIVE);
        TestEnv.await(() -> shown("Key works"));
        String enc = TestEnv.prefs().getString("tmdbKeyEnc", "");
        assertFalse(enc, enc.isEmpty() || enc.contains("0123456789"));
        forgetTmdbKey();
        assertEquals("k3y-0123456789", UiUtils.getTmdbKey(a));
        assertTrue(MetadataCache.hasApiKey(a));
    }

    /** The device key store, which Robolectric lacks: AES keys by alias, in memory. */
    static final Map<String, Key> KEYS = new HashMap<>();

    public static final class Gen extends KeyGeneratorSpi {
        String alias;
        @Override protected void engineInit(SecureRandom r) {}
        @Override protected void engineInit(int n, SecureRandom r) {}
        @Override protected void engineInit(AlgorithmParameterSpec p, SecureRandom r) { alias = ((KeyGenParameterSpec) p).getKeystoreAlias(); }
        @Override protected SecretKey engineGenerateKey() {
            byte[] b = new byte[16];
            new SecureRandom().nextBytes(b);
            SecretKey k = new SecretKeySpec(b, "AES");
            KEYS.put(alias, k);
            return k;
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String a, char[] p) { return KEYS.get(a); }
        @Override public boolean engineContainsAlias(String a) { return KEYS.containsKey(a); }
        @Override public void engineLoad(java.io.InputStream s, char[] p) {}
        @Override public Certificate[] engineGetCertificateChain(String a) { return null; }
        @Override public Certificate engineGetCertificate(String a) { return null; }
        @Override public Date engineGetCreationDate(String a) { return null; }
        @Override public void engineSetKeyEntry(String a, Key k, char[] p, Certificate[] c) { KEYS.put(a, k); }
        @Override public void engineSetKeyEntry(String a, byte[] k, Certificate[] c) {}
        @Override public void engineSetCertificateEntry(String a, Certificate c) {}
        @Override public void engineDeleteEntry(String a) { KEYS.remove(a); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String a) { return KEYS.containsKey(a); }
        @Override public boolean engineIsCertificateEntry(String a) { return false; }
        @Override public String engineGetCertificateAlias(Certificate c) { return null; }
        @Override public void engineStore(java.io.OutputStream s, char[] p) {}
    }
}
