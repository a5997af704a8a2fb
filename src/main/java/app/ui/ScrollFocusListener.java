/*
 * Focus listener that, on gaining focus, posts a PlaylistRefresher with mode 4 for its scroll
 * view, so the work runs after the focus change finishes. Losing focus does nothing.
 */
package app.ui;

import android.view.View;
import android.widget.ScrollView;

import app.dispatch.PlaylistRefresher;

public final class ScrollFocusListener implements View.OnFocusChangeListener {

    public final ScrollView scrollView;

    public ScrollFocusListener(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            View scrollView = this.scrollView;
            scrollView.post(new PlaylistRefresher(4, scrollView));
        }
    }

}
