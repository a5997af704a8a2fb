/*
 * Shows "Details could not be loaded." in the message view, but only if the layout the task was
 * created with is still the activity's detailsOverlay. Both modes behave identically.
 */
package app.ui;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelmefen.app.PlayerActivity;

public final class DetailsErrorTask implements Runnable {
    public final int mode;
    public final PlayerActivity activity;
    public final FrameLayout layout;
    public final TextView messageView;

    public DetailsErrorTask(PlayerActivity activity, FrameLayout layout, TextView messageView, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.layout = layout;
        this.messageView = messageView;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // The identity check makes late results harmless: if the overlay has been closed
                // or replaced, the old message view is left untouched.
                if (activity.detailsOverlay == layout) {
                    messageView.setText("Details could not be loaded.");
                }
                return;

            default:
                if (activity.detailsOverlay == layout) {
                    messageView.setText("Details could not be loaded.");
                }
        }
    }
}
