/*
 * Holds a set of views and the strings to show in them, and fills a details panel when run. Text
 * is written only while the activity still shows this exact container and is not destroyed, so a
 * stale run cannot overwrite a newer panel. The subtitle and extra fields are optional and are
 * left untouched when absent.
 */
package app.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelmefen.app.PlayerActivity;

public final class DescriptionUpdater implements Runnable {

    public final PlayerActivity activity;
    public final FrameLayout container;
    public final TextView titleView;
    public final String titleText;
    public final TextView descriptionView;
    public final String descriptionText;
    public final String subtitleText;
    public final TextView subtitleView;
    public final String extraText;
    public final TextView extraView;

    public DescriptionUpdater(PlayerActivity activity, FrameLayout container, TextView titleView, String titleText,
                              TextView descriptionView, String descriptionText, String subtitleText, TextView subtitleView,
                              String extraText, TextView extraView) {
        this.activity = activity;
        this.container = container;
        this.titleView = titleView;
        this.titleText = titleText;
        this.descriptionView = descriptionView;
        this.descriptionText = descriptionText;
        this.subtitleText = subtitleText;
        this.subtitleView = subtitleView;
        this.extraText = extraText;
        this.extraView = extraView;
    }

    @Override
    public void run() {
        // Fields are copied into locals once, so the body below reads each one only a single time.
        PlayerActivity activity = this.activity;
        FrameLayout container = this.container;
        TextView titleView = this.titleView;
        String titleText = this.titleText;
        TextView descriptionView = this.descriptionView;
        String descriptionText = this.descriptionText;
        String subtitleText = this.subtitleText;
        TextView subtitleView = this.subtitleView;
        String extraText = this.extraText;
        TextView extraView = this.extraView;
        // Only update while this panel is still the active one
        if (activity.detailsOverlay == container && !activity.destroyed) {
            titleView.setText(titleText);
            // An empty description is replaced with a placeholder rather than shown blank.
            // descriptionText must be non-null, because isEmpty is called on it.
            descriptionView.setText(descriptionText.isEmpty() ? "No description available." : descriptionText);
            // subtitleText must also be non-null here. Only a non-empty value updates the view.
            if (!subtitleText.isEmpty()) {
                subtitleView.setText(subtitleText);
                // This code never hides the subtitle, so an empty subtitle
                // leaves the view's current text and visibility unchanged.
                subtitleView.setVisibility(View.VISIBLE);
            }
            // A null extraText keeps the view's existing text, but an empty string clears it.
            if (extraText != null) {
                extraView.setText(extraText);
            }
        }
    }
}
