/*
 * Registered as a Glide RequestListener on an image load. If loading fails, the text view stays
 * visible.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/** Hides the given text view once the image has loaded. */
public final class ViewHideCallback implements RequestListener {
    public final TextView view;
    public ViewHideCallback(TextView view) { this.view = view; }
    /**
     * Returning false from both callbacks lets Glide still hand the loaded image or the failure to
     * the target itself.
     */
    @Override public final boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) { view.setVisibility(View.GONE); return false; }
    @Override public final boolean onLoadFailed(GlideException reason, Object model, Target target, boolean isFirstResource) { return false; }
}
