package com.pelmefen.app;

import app.dispatch.RecordingStateReceiver;
import app.ui.FullscreenChromeClient;
import app.ui.MainWebViewClient;
import app.ui.NativeBridge;
import app.ui.PlatformCompat;
import app.ui.UiUtils;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

/** The web screen: a full-screen WebView on `url`, with the NativeBridge and D-pad navigation. */
public class MainActivity extends SecureBaseActivity {
    /** External players offered to the page first: {package, name}. */
    public static final String[][] KNOWN_PLAYERS = {
        {"org.videolan.vlc", "VLC"},
        {"com.mxtech.videoplayer.ad", "MX Player"},
        {"com.mxtech.videoplayer.pro", "MX Player Pro"},
        {"com.brouken.player", "Just Player"},
        {"org.xbmc.kodi", "Kodi"},
        {"com.newin.nplayer.pro", "nPlayer"},
        {"com.bsplayer.bspandroid.free", "BSPlayer"},
        {"video.player.videoplayer", "XPlayer"}
    };
    public WebView webView;
    public FrameLayout rootLayout;
    /** Covers the WebView until the first page has loaded; removed by MainWebViewClient. */
    public View loadingOverlay;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    /** The navigation script from assets/amore-nav.js, read once by MainWebViewClient. */
    public String navScript;
    public boolean requestedFocus;
    /** Set by the page's script: a text field has focus, and whether its caret can move left / right. */
    public volatile boolean navEnabled, canMoveLeft, canMoveRight;
    public RecordingStateReceiver receiver;

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The web screen keeps its settings (autostart, orientation ...) in "amore", where
        // BootReceiver reads autostart.
        prefs = getSharedPreferences("amore", MODE_PRIVATE);
        rootLayout = new FrameLayout(this);
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new MainWebViewClient(this));
        webView.setWebChromeClient(new FullscreenChromeClient(this));
        webView.addJavascriptInterface(new NativeBridge(this), "AmoreNative");
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        rootLayout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView loadingView = UiUtils.createTextView(this, "Loading…", 18, 0xFFFFFFFF, true);
        loadingView.setGravity(Gravity.CENTER);
        loadingView.setBackgroundColor(0xFF12081F);
        loadingView.setClickable(true);
        loadingOverlay = loadingView;
        rootLayout.addView(loadingOverlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(rootLayout);
        // The page is told of every recording change.
        receiver = new RecordingStateReceiver(this);
        PlatformCompat.registerMainReceiver(this, receiver, new IntentFilter(Recordings.ACTION_CHANGED));
        String url = getIntent().getStringExtra("url");
        if (url != null) webView.loadUrl(url);
    }

    @Override public final void onDestroy() {
        unregisterReceiver(receiver);
        webView.destroy();
        super.onDestroy();
    }

    @Override public final boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back leaves fullscreen video first, then walks the WebView history, then the screen.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (customView != null) hideCustomView();
                else if (webView.canGoBack()) webView.goBack();
                else finish();
            }
            return true;
        }
        // While a text field has focus, left / right that its caret can take go straight to the
        // page, without the key throttling of the base screen.
        if (navEnabled && ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT && canMoveLeft) || (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && canMoveRight))) {
            return webView.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /** Leaves fullscreen video (FullscreenChromeClient) and shows the page again. */
    public final void hideCustomView() {
        if (customView == null) return;
        rootLayout.removeView(customView);
        customView = null;
        webView.setVisibility(View.VISIBLE);
        if (customViewCallback != null) customViewCallback.onCustomViewHidden();
        customViewCallback = null;
        webView.requestFocus();
    }

    /** Opens the store page of packageName: the Play Store app, or its web page when that is missing. */
    public final void openPlayStore(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (Exception e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (Exception ignored) {
            }
        }
    }

    /** The chosen external player is not installed: say so and offer it in the store. */
    public final void onPlayerMissing(String packageName) {
        String name = packageName;
        for (String[] player : KNOWN_PLAYERS) if (player[0].equals(packageName)) name = player[1];
        showToast(name + " is not installed");
        openPlayStore(packageName);
    }
}
