/*
 * Tests MainActivity, the web screen, through Robolectric's ShadowWebView. It checks which URL the
 * screen loads, the object it exposes to JavaScript as AmoreNative, the script it evaluates after
 * a page finishes, and how it routes links and the back key. next() idles the main looper before
 * taking one queued intent, so work posted by a click or a bridge call has already run. opens()
 * feeds a URL to the screen's WebViewClient and returns whether the client took over the
 * navigation.
 */
package com.pelmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;

import app.ui.AppState;
import app.ui.NativeBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;

/** The web screen loads its url with the NativeBridge and the navigation script. */
@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {

    static Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static MainActivity web(String url) {
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("url", url)).setup().get();
    }

    static boolean opens(MainActivity m, String url) {
        WebResourceRequest r = (WebResourceRequest) Proxy.newProxyInstance(WebScreenTest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (o, method, args) -> Uri.parse(url));
        return shadowOf(m.webView).getWebViewClient().shouldOverrideUrlLoading(m.webView, r);
    }

    @Test
    public void checkUpdateLoadsThePageWithTheBridgeAndTheNavScript() {
        TestEnv.acceptTerms();
        SettingsActivity s = TestEnv.settings();
        // The Check update tile starts MainActivity, and building the activity from that same
        // intent carries its extras over.
        TestEnv.tile(s, "Check update");
        Intent open = next();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        MainActivity m = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        ShadowWebView w = shadowOf(m.webView);
        assertEquals("https://novatv.example/download.html", w.getLastLoadedUrl());
        assertTrue(w.getJavascriptInterface("AmoreNative") instanceof NativeBridge);
        // The page asks for 30 minutes in milliseconds; the recording store plans minutes.
        String rec = ((NativeBridge) w.getJavascriptInterface("AmoreNative")).startRecording("http://tv.example/live/1.ts", "News", 1800000);
        // 1800000 ms / 60000 = 30, stored as plannedDurationMin in the record that the returned id
        // finds.
        assertEquals(30, AppState.findRecord(m, rec).optLong("plannedDurationMin"));
        // onPageFinished is called by hand because the shadow WebView loads no page; the script
        // evaluated afterwards must refer to AmoreNative._inputState.
        w.getWebViewClient().onPageFinished(m.webView, w.getLastLoadedUrl());
        assertTrue(w.getLastEvaluatedJavascript().contains("AmoreNative._inputState"));
        // After the page finishes, no loading overlay is held and the root layout has a single
        // child.
        assertNull(m.loadingOverlay);
        assertEquals(1, m.rootLayout.getChildCount());
    }

    @Test
    public void theBridgePlaysNatively() {
        MainActivity m = web("https://novatv.example/");
        NativeBridge bridge = (NativeBridge) shadowOf(m.webView).getJavascriptInterface("AmoreNative");
        // Drains earlier starts so next() returns the player intent.
        TestEnv.started();
        assertTrue(bridge.playNative("http://tv.example/live/1.m3u8", "News", true, 5000));
        Intent play = next();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://tv.example/live/1.m3u8", play.getStringExtra("url"));
        assertEquals("News", play.getStringExtra("title"));
        assertTrue(play.getBooleanExtra("live", false));
        assertEquals(5000L, play.getLongExtra("start", 0));
        // An empty URL makes playNative return false.
        assertFalse(bridge.playNative(""));
    }

    @Test
    public void otherLinksGoToOtherAppsAndBackWalksThePageHistory() {
        MainActivity m = web("https://novatv.example/");
        TestEnv.started();
        // A link on the page's own host stays in the WebView: false lets the WebView load it, and
        // no activity is queued.
        assertFalse(opens(m, "https://novatv.example/help.html"));
        assertNull(next());
        // A market: link is handed to another app as ACTION_VIEW, with the URL as its data.
        assertTrue(opens(m, "market://details?id=org.videolan.vlc"));
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=org.videolan.vlc", view.getDataString());

        // An app that is not installed: only a web fallback is loaded in the page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(opens(m, "intent://play#Intent;scheme=tvapp;package=com.none;S.browser_fallback_url=tvapp%3A%2F%2Fplay;end"));
        assertEquals("https://novatv.example/", shadowOf(m.webView).getLastLoadedUrl());
        // An https fallback is loaded into the WebView instead.
        assertTrue(opens(m, "intent://play#Intent;scheme=tvapp;package=com.none;S.browser_fallback_url=https%3A%2F%2Fnovatv.example%2Fget;end"));
        assertEquals("https://novatv.example/get", shadowOf(m.webView).getLastLoadedUrl());

        // With page history present, back must become exactly one goBack() call on the WebView
        // rather than closing the screen.
        shadowOf(m.webView).setCanGoBack(true);
        // Only a key-up event is dispatched, so the screen has to act on the back key's release.
        m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(m.webView).getGoBackInvocations());
    }
}
