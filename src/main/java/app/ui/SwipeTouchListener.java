package app.ui;

import android.view.MotionEvent;
import android.view.View;

import com.pelmefen.app.PlayerActivity;

public final class SwipeTouchListener implements View.OnTouchListener {
    public final PlayerActivity activity;
    public final float[] downPos;

    public SwipeTouchListener(PlayerActivity activity, float[] downPos) {
        this.activity = activity;
        this.downPos = downPos;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        PlayerActivity activity = this.activity;
        activity.getClass();
        int actionMasked = motionEvent.getActionMasked();
        float[] downPos = this.downPos;
        // Down stores the start point. On up, the sidebar opens only if channelOverlayVisible is off, the
        // touch began within 40dp of the left edge, moved more than 60dp right, and drifted less
        // than 80dp vertically.
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            downPos[0] = motionEvent.getX();
            downPos[1] = motionEvent.getY();
        } else if (actionMasked == MotionEvent.ACTION_UP && !activity.channelOverlayVisible && downPos[0] < UiUtils.dpToPx(activity, 40.0f) && motionEvent.getX() - downPos[0] > UiUtils.dpToPx(activity, 60.0f) && Math.abs(motionEvent.getY() - downPos[1]) < UiUtils.dpToPx(activity, 80.0f)) {
            // rightward swipe starting at the left edge
            view.setPressed(false);
            activity.showChannelOverlay();
            return true;
        }
        // Every other event returns false, so the view's own touch handling still runs.
        return false;
    }
}
