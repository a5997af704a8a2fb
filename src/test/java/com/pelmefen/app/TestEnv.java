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

    /** Forgets what an earlier test in this sandbox left: the open database and cached catalogues. */
    public static void reset() {
        if (AppSession.instance != null) AppSession.instance.close();
        AppSession.instance = null;
        synchronized (StreamCatalog.class) { StreamCatalog.instances.clear(); StreamCatalog.pendingInstances.clear(); }
        app.ui.UiUtils.lastPlayingState = false;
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
        PlaylistLoader.load(ctx(), p, new ProgressCallback());
        StreamCatalog.invalidate(p.id);
        return AppSession.getInstance(ctx()).getPlaylist(p.id);
    }

    /** The activity started last, draining the queue. */
    public static Intent lastStarted() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        return last;
    }

    /** Idles the main looper until cond holds, up to 10 s. */
    public static boolean await(java.util.function.BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 200; i++, Thread.sleep(50)) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return true;
        }
        return false;
    }

    /** Clicks the view showing text (or its nearest clickable parent), as a user would. */
    public static void click(android.app.Activity a, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        android.view.View v = found.get(0);
        while (!v.hasOnClickListeners()) v = (android.view.View) v.getParent();
        v.performClick();
    }

    /** The class names of the activities started so far, oldest first, draining the queue. */
    public static List<String> started() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        List<String> names = new ArrayList<>();
        for (Intent i; (i = app.getNextStartedActivity()) != null; ) names.add(0, i.getComponent().getClassName());
        return names;
    }
}
