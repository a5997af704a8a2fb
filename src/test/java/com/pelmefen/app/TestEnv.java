package com.pelmefen.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.session.ProgressCallback;
import app.ui.AppSession;
import app.ui.LicenceSync;
import app.ui.Playlist;
import app.ui.PlaylistLoader;
import app.ui.RowAdapter;
import app.ui.StreamCatalog;

import org.robolectric.Robolectric;

import app.ui.AppState;
import app.ui.HttpUtils;
import app.ui.UiUtils;

import okhttp3.HttpUrl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.AppServer;
import okhttp3.Request;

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

    /** Terms accepted and the TV layout chosen. */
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
        fresh();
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

    /** The intents of the activities started so far, newest first, draining the queue. */
    public static List<Intent> startedIntents() {
        List<Intent> l = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) l.add(i);
        return l;
    }

    /** Clicks the row at the adapter position, as a tap or OK would. */
    public static void clickRow(androidx.recyclerview.widget.RecyclerView list, int pos) throws InterruptedException {
        await(() -> list.findViewHolderForAdapterPosition(pos) != null);
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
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
        synchronized (StreamCatalog.class) { StreamCatalog.instances.clear(); StreamCatalog.pendingInstances.clear(); }
        SecureBaseActivity.activeCount = 0;
        AppState.lockedKey = AppState.lastGroup = null;
        AppState.uiForced = false;
        UiUtils.playlistRefreshRunning = false;
        app.ui.MetadataCache.cache.clear();
        app.ui.ActorLookup.actorCache.clear();
        UiUtils.tmdbKey = null;
        UiUtils.tmdbKeyLoaded = true;
    }

    /** Clicks the view showing text under root (or its nearest clickable parent). */
    public static void click(View root, String text) {
        if (!tap(root, text)) {
            View v = find(root, TextView.class, text);
            if (v == null) throw new AssertionError("no view shows " + text);
            while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
            v.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the first view under root showing text that handles clicks itself. */
    private static boolean tap(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.hasOnClickListeners())
            return root.performClick();
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
            if (tap(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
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

    /** The app's own server stand-in, set as the apiBase preference. */
    public static synchronized AppServer useAppServer() throws Exception {
        if (appServer == null) appServer = AppServer.start(0);
        prefs().edit().putString("apiBase", appServer.url()).apply();
        return appServer;
    }

    /** Idles the main looper until done holds, failing after 10 s. */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
        return true;
    }

    /** The view on the activity's screen showing exactly text, or null. */
    public static TextView view(Activity a, String text) {
        return find(a.getWindow().getDecorView(), TextView.class, text);
    }

    /** The first view under root of the given class, or showing exactly text when text is set. */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T v = find(((ViewGroup) root).getChildAt(i), type, text);
            if (v != null) return v;
        }
        return null;
    }

    /** Clicks the view showing text, or else containing it, or its nearest clickable parent, as the user would. */
    public static void click(Activity a, String text) {
        View v = view(a, text);
        if (v == null) {
            ArrayList<View> found = new ArrayList<>();
            a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            v = found.get(0);
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
    /** The settings screen, built behind the signing check. */
    public static SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Clicks the settings tile titled title, as the grid's adapter binds it. */
    public static void tile(SettingsActivity a, String title) {
        RecyclerView grid = find(a.getWindow().getDecorView(), RecyclerView.class, null);
        RowAdapter rows = (RowAdapter) grid.getAdapter();
        for (int i = 0; i < rows.getItemCount(); i++) {
            RecyclerView.ViewHolder h = rows.createViewHolder(grid, 0);
            rows.bindViewHolder(h, i);
            View t = ((ViewGroup) h.itemView).getChildAt(0);
            if (find(t, TextView.class, title) != null) {
                t.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no tile " + title);
    }

    /** The dialog shown last. */
    public static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of the dialog shown last and lets its handler run. */
    public static void press(int which) {
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** TMDB's stand-in, with the app's HTTP client sending the fixed TMDB URL to it. */
    public static synchronized void tmdb() throws Exception {
        if (tmdb != null) return;
        tmdb = TmdbServer.start(0);
        String base = "https://api.themoviedb.org/3", to = tmdb.url();
        LicenceSync.client = LicenceSync.getClient().newBuilder().addInterceptor(chain -> {
            Request r = chain.request();
            String u = r.url().toString();
            return chain.proceed(u.startsWith(base) ? r.newBuilder().url(to + u.substring(base.length())).build() : r);
        }).build();
    }

    /** TMDB's stand-in as above, with the user's key set. */
    public static void tmdb(String key) throws Exception {
        tmdb();
        UiUtils.tmdbKey = key;
        UiUtils.tmdbKeyLoaded = true;
    }
}
