/*
 * Drives the activity's WebView. It sends links that are not web links to other apps, injects a
 * navigation script after each page load, and clears the activity's navigation flag when a page
 * starts. On the first finished page it also removes the loading overlay and focuses the WebView.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelmefen.app.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class MainWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public MainWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        boolean override = false;
        String url = request.getUrl().toString();
        // Links that are not http(s) are handed to other apps instead of the WebView.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            override = true;
            try {
                // intent: URIs are parsed into an Intent. The component and selector are cleared
                // and BROWSABLE is added, so the link can reach only activities that accept
                // browsable intents, not a named component.
                if (url.startsWith("intent:")) {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // If no app can handle the intent, its browser_fallback_url is loaded in
                        // the WebView when it is http(s). Otherwise, if the intent names a
                        // package, the store page for that package opens.
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        if (fallbackUrl != null && (fallbackUrl.startsWith("http://") || fallbackUrl.startsWith("https://"))) activity.webView.loadUrl(fallbackUrl);
                        else if (intent.getPackage() != null) activity.openPlayStore(intent.getPackage());
                    }
                } else {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            } catch (Exception ignored) {
            }
        }
        // true stops the WebView from loading the URL itself. Any exception above is swallowed,
        // and the URL still counts as handled.
        return override;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // The navigation script is read from assets once and cached on the activity.
        if (activity.navScript == null) {
            try {
                InputStream in = activity.getAssets().open("amore-nav.js");
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                    activity.navScript = new String(out.toByteArray(), "UTF-8");
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                // If the read fails, an empty string is cached, so the asset is not read again and
                // no script is injected.
                activity.navScript = "";
            }
        }
        if (!activity.navScript.isEmpty()) activity.webView.evaluateJavascript(activity.navScript, null);
        activity.webView.requestFocus(View.FOCUS_DOWN);
        // requestedFocus limits this one-time setup to the first finished page.
        if (!activity.requestedFocus) {
            activity.requestedFocus = true;
            if (activity.loadingOverlay != null) {
                activity.rootLayout.removeView(activity.loadingOverlay);
                activity.loadingOverlay = null;
            }
            activity.webView.requestFocus();
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap icon) {
        activity.navEnabled = false;
    }
}
