package app.ui;

import android.view.View;
import android.widget.TextView;

/** Hides the given text view once the image has loaded. */
public final class ViewHideCallback implements X0.f_2 {
    public final TextView view;
    public ViewHideCallback(TextView view) { this.view = view; }
    /**
     * Any successful load hides the view; the resource itself is not used.
     */
    @Override public final void i(Object resource) { view.setVisibility(View.GONE); }
    /**
     * A failed load leaves the text visible.
     */
    @Override public final void k(I0.x_2 reason) {}
}
