/*
 * LinearLayout that passes each visibility change to its PlayerActivity's setChromeVisibility,
 * after the view itself has applied the new value.
 */
package app.ui;

import android.content.Context;
import android.widget.LinearLayout;

import com.pelmefen.app.PlayerActivity;

public final class ActivityAwareLayout extends LinearLayout {
    public final PlayerActivity activity;

    public ActivityAwareLayout(PlayerActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        this.activity.setChromeVisibility(visibility);
    }
}
