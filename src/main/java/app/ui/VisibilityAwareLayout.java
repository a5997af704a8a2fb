/*
 * A flow layout that passes every visibility change on to the activity's chrome.
 */
package app.ui;

import android.content.Context;

import com.pelmefen.app.PlayerActivity;

public final class VisibilityAwareLayout extends FlowLayout {
    public final PlayerActivity activity;

    public VisibilityAwareLayout(PlayerActivity activity, Context context, int first, int second) {
        super(context, first, second);
        this.activity = activity;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The layout's own visibility is applied first, and the same value is then forwarded to
        // the activity.
        activity.setChromeVisibility(visibility);
    }
}
