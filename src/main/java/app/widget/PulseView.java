/*
 * Draws a filled circle in the given colour and fades its opacity between full and a quarter, back
 * and forth, for as long as the view is attached to a window.
 */
package app.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import app.ui.AnimationFrameListener;

/** A dot whose opacity pulses while attached; AnimationFrameListener sets alpha and redraws dirtyRect. */
public final class PulseView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Rect dirtyRect = new Rect();
    public float alpha = 1f;
    private ValueAnimator anim;

    public PulseView(Context context, int color) {
        super(context);
        paint.setColor(color);
    }

    @Override protected void onSizeChanged(int w, int h, int ow, int oh) {
        dirtyRect.set(0, 0, w, h);
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Opacity runs from 1 to 0.25 over 900 ms and then reverses, so one full pulse takes 1.8
        // s; each attach builds a fresh animator.
        anim = ValueAnimator.ofFloat(1f, 0.25f);
        anim.setDuration(900);
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.addUpdateListener(new AnimationFrameListener(this, 1));
        anim.start();
    }

    @Override protected void onDetachedFromWindow() {
        // anim is null only when the view was never attached; cancelling stops the frame updates
        // once the view leaves the window.
        if (anim != null) anim.cancel();
        super.onDetachedFromWindow();
    }

    @Override protected void onDraw(Canvas canvas) {
        // At the dimmest point, alpha 0.25 gives (int) 63.75 = 63 of 255.
        paint.setAlpha((int) (alpha * 255));
        // The radius is half the shorter side, so the circle fits the narrower dimension and stays
        // centred.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
