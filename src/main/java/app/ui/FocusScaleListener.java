/*
 * Makes a view grow to a set scale and rise in elevation while it has focus, goes back to scale 1
 * and low elevation when focus leaves, and then passes the event on to an optional next listener.
 */
package app.ui;

public final class FocusScaleListener implements android.view.View.OnFocusChangeListener {
    public final float scale;
    public final android.view.View.OnFocusChangeListener nextListener;

    public FocusScaleListener(float scale, FocusChangeHandler nextListener) {
        this.scale = scale;
        this.nextListener = nextListener;
    }

    @Override
    public void onFocusChange(android.view.View v, boolean hasFocus) {
        // Both axes animate over 140 ms, so a scale of 1.1 makes the focused view 10% larger.
        v.animate().scaleX(hasFocus ? scale : 1f).scaleY(hasFocus ? scale : 1f)
                .setDuration(140).start();
        v.setElevation(UiUtils.dpToPx(v.getContext(), hasFocus ? 14f : 2f));
        if (nextListener != null) nextListener.onFocusChange(v, hasFocus);
    }
}
