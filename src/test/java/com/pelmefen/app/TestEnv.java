package com.pelmefen.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.session.ProgressCallback;
import app.ui.AppSession;
import app.ui.Playlist;
import app.ui.PlaylistLoader;
import app.ui.StreamCatalog;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.AppState;
import app.ui.HttpUtils;
import app.ui.LicenceSync;
import app.ui.UiUtils;

import okhttp3.HttpUrl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.AppServer;
import stubs.IptvServer;
import stubs.TmdbServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up for the job tests: the provider stand-in, the terms step done, a playlist. */
public final class TestEnv {
    private static IptvServer iptv;
    private static AppServer appServer;
    private static TmdbServer tmdb;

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
        PlaylistLoader.load(ctx(), p, new ProgressCallback());
        StreamCatalog.invalidate(p.id);
        return AppSession.getInstance(ctx()).getPlaylist(p.id);
    }

    /** The class names of the activities started so far, oldest first, draining the queue. */
    public static List<String> started() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        List<String> names = new ArrayList<>();
        for (Intent i; (i = app.getNextStartedActivity()) != null; ) names.add(0, i.getComponent().getClassName());
        return names;
    }

    /** Clears the app's static state a previous test in this JVM left: database, caches, unlocks, TMDB key. */
    public static void fresh() {
        if (AppSession.instance != null) AppSession.instance.close();
        AppSession.instance = null;
        AppSession.favCache.clear();
        AppSession.posCache.clear();
        AppSession.extraCache.clear();
        AppState.lockedKey = AppState.lastGroup = null;
        AppState.uiForced = false;
        app.ui.MetadataCache.cache.clear();
        app.ui.ListenerNotifier.actorCache.clear();
        UiUtils.tmdbKey = null;
        UiUtils.tmdbKeyLoaded = true;
    }

    /** Idles the main looper until cond holds; fails after 10 s. */
    public static void await(BooleanSupplier cond) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !cond.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The last activity of class c started so far (the queue is drained), or null. */
    public static Intent lastStarted(Class<?> c) {
        Intent found = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (i.getComponent().getClassName().equals(c.getName())) found = i;
        return found;
    }

    /** The first view under root that is a TextView showing text (or, for non-null c, of class c). */
    public static <T extends View> T find(View root, String text, Class<T> c) {
        if (c != null ? c.isInstance(root) : root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (T) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = find(((ViewGroup) root).getChildAt(i), text, c);
                if (v != null) return v;
            }
        return null;
    }

    /** Clicks the view showing text under root (or its nearest clickable parent). */
    public static void click(View root, String text) {
        View v = find(root, text, null);
        if (v == null) throw new AssertionError("no view shows " + text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out and taps (or long-presses) its row at pos. */
    public static void clickRow(RecyclerView list, int pos, boolean longPress) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1920, 4000);
        View v = list.findViewHolderForAdapterPosition(pos).itemView;
        while (!(longPress ? v.isLongClickable() : v.hasOnClickListeners())) v = ((ViewGroup) v).getChildAt(0);
        if (longPress) v.performLongClick(); else v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types pin on the PIN pad that is showing and presses OK. */
    public static void enterPin(String pin) {
        View pad = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (char d : pin.toCharArray()) click(pad, "" + d);
        click(pad, "OK");
    }

    /** The app's server stand-in, set as the apiBase. */
    public static synchronized AppServer appServer() throws Exception {
        if (appServer == null) appServer = AppServer.start(0);
        prefs().edit().putString("apiBase", appServer.url()).apply();
        return appServer;
    }

    /** TMDB's stand-in, reached by the app's client for the fixed TMDB URL, with the user's key set. */
    public static synchronized void tmdb(String key) throws Exception {
        if (tmdb == null) tmdb = TmdbServer.start(0);
        HttpUrl to = HttpUrl.get(tmdb.url());
        LicenceSync.client = HttpUtils.getHttpClient().newBuilder().addInterceptor(chain -> {
            HttpUrl u = chain.request().url();
            if (!u.host().equals("api.themoviedb.org")) return chain.proceed(chain.request());
            return chain.proceed(chain.request().newBuilder().url(u.newBuilder().scheme("http").host(to.host()).port(to.port()).build()).build());
        }).build();
        UiUtils.tmdbKey = key;
        UiUtils.tmdbKeyLoaded = true;
    }
}
