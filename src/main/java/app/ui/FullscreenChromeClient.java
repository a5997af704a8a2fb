/*
 * Shows a page's full-screen view over the activity. The WebView is hidden, the custom view fills
 * the root layout and takes focus, and the system bars are hidden in sticky immersive mode. Hiding
 * hands back to the activity's hideCustomView.
 */
package app.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.pelmefen.app.MainActivity;

public final class FullscreenChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public FullscreenChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one custom view is shown at a time; a second request is turned down at once through
        // its own callback.
        if (activity.customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        activity.customView = view;
        activity.customViewCallback = callback;
        activity.webView.setVisibility(View.GONE);
        activity.rootLayout.addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        view.requestFocus();
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public final void onHideCustomView() {
        activity.hideCustomView();
    }
}
