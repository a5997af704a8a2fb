/*
 * Forwards each ValueAnimator frame to a custom view by storing the animated Float on it and
 * requesting a redraw. Mode 0 uses the overlay's own startTime as the time of its last accepted
 * frame, so that field is shared state between frames. Other modes set the pulse view's alpha and
 * redraw only its dirtyRect.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.view.View;

import app.widget.PulseView;

/**
 * Mode 0 drives a ShimmerView and any other mode a PulseView, so target must be that type.
 */
public final class AnimationFrameListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final View target;

    public AnimationFrameListener(View target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        switch (mode) {
            case 0: { // redraws at most once every 80 ms
                ShimmerView overlay = (ShimmerView) target;
                overlay.getClass();
                Object animatedValue = animator.getAnimatedValue();
                float progress = (Float) animatedValue;
                long uptimeMillis = SystemClock.uptimeMillis();
                // For example, with startTime 1000 and now 1050 the gap is 50, under 80, so the
                // frame is dropped and progress keeps its old value. At 1080 the frame is drawn
                // and startTime becomes 1080.
                if (uptimeMillis - overlay.startTime >= 80) {
                    overlay.startTime = uptimeMillis;
                    overlay.progress = progress;
                    overlay.invalidate();
                }
                break;
            }
            default: {
                PulseView pulse = (PulseView) target;
                pulse.getClass();
                pulse.alpha = (Float) animator.getAnimatedValue();
                pulse.invalidate(pulse.dirtyRect);
            }
        }
    }
}
