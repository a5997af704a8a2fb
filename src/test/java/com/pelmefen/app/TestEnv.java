package com.pelmefen.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.session.ProgressCallback;
import app.ui.AppSession;
import app.ui.Playlist;
import app.ui.PlaylistLoader;
import app.ui.StreamCatalog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import stubs.IptvServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up for the job tests: the provider stand-in, the terms step done, a playlist. */
public final class TestEnv {
    private static IptvServer iptv;

    public static synchronized IptvServer iptv() throws Exception {
        if (iptv == null) iptv = IptvServer.start(0);
        return iptv;
    }

    public static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return ctx().getSharedPreferences("amore2", Context.MODE_PRIVATE);
    }

    /** Terms accepted and the TV layout chosen, as after J1. */
    public static void acceptTerms() {
        prefs().edit().putBoolean("terms", true).putString("layout", "tv").apply();
    }

    /** An Xtream playlist on the provider stand-in, saved and made active, not loaded yet. */
    public static Playlist xtreamPlaylist() throws Exception {
        Playlist p = new Playlist();
        p.name = "Demo";
        p.type = "xtream";
        p.server = iptv().url();
        p.username = iptv().username();
        p.password = iptv().password();
        AppSession.getInstance(ctx()).savePlaylist(p);
        prefs().edit().putLong("active", p.id).apply();
        return p;
    }

    /** The active Xtream playlist, loaded into the database as LoadingActivity loads it. */
    public static Playlist loadedPlaylist() throws Exception {
        acceptTerms();
        Playlist p = xtreamPlaylist();
        newSession();
        PlaylistLoader.load(ctx(), p, new ProgressCallback());
        StreamCatalog.invalidate(p.id);
        return AppSession.getInstance(ctx()).getPlaylist(p.id);
    }

    /** Idles the main looper until cond holds, for up to 10 s; fails the test if it never does. */
    public static void waitFor(java.util.function.BooleanSupplier cond) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !cond.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    /** Clicks the row at the adapter position, as a tap or OK would. */
    public static void clickRow(androidx.recyclerview.widget.RecyclerView list, int pos) throws InterruptedException {
        waitFor(() -> list.findViewHolderForAdapterPosition(pos) != null);
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Clicks the first view under root whose text is text (a button, a PIN key). */
    public static boolean tap(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString()))
            return root.performClick();
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++)
                if (tap(((android.view.ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }

    /** All texts shown under root, one a line (what the user reads). */
    public static String texts(android.view.View root) {
        if (root instanceof android.widget.TextView) return ((android.widget.TextView) root).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) sb.append(texts(((android.view.ViewGroup) root).getChildAt(i)));
        return sb.toString();
    }

    /** The newest started intent for the class, draining the queue; null if none. */
    public static Intent lastStarted(Class<?> cls) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent found = null;
        for (Intent i; (i = app.getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found = i;
        return found;
    }

    /** media3's HLS module is not in this build (an .m3u8 URL throws): live plays as MPEG-TS, a Settings choice. */
    public static void noHlsPreview() {
        prefs().edit().putString("liveFormat", "ts").apply();
    }

    /** A fresh app session: no screen open, no parental unlock (static state outlives a test). */
    public static void newSession() {
        SecureBaseActivity.activeCount = 0;
        app.ui.AppState.uiForced = false;
        app.ui.AppState.lockedKey = null;
        app.ui.AppState.lastGroup = null;
    }

    /** The class names of the activities started so far, oldest first, draining the queue. */
    public static List<String> started() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        List<String> names = new ArrayList<>();
        for (Intent i; (i = app.getNextStartedActivity()) != null; ) names.add(0, i.getComponent().getClassName());
        return names;
    }
}
