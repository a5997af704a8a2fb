package com.pelmefen.app;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Branded background view — a purple→magenta→orange gradient, optionally with slow
 * diagonal light streaks sweeping across it. Animates only while attached to the
 * window and redraws at most every 80 ms.
 */
public final class HomeBg extends View {
    final Paint bgPaint = new Paint(), streak = new Paint(Paint.ANTI_ALIAS_FLAG), dim = new Paint();
    final boolean animate;   // animate=true → streak wallpaper; false → static gradient under a dark dim
    ValueAnimator animator;
    float phase;      // 0..1, the streak sweep position
    /**
     * Starts at 0, so the first animator update always redraws.
     */
    long lastRedraw;        // last redraw time (frame gate)

    public HomeBg(Context ctx, boolean animate) {
        super(ctx); this.animate = animate;
        // the animated wallpaper is not dimmed; the static one gets a translucent black wash
        dim.setColor(animate ? 0 : 0x77000000);
    }

    /**
     * Both shaders span pixel sizes, so they are rebuilt whenever the view is resized.
     */
    @Override protected void onSizeChanged(int w, int h, int ow, int oh) {
        bgPaint.setShader(new LinearGradient(0, 0, w, h,
            new int[]{ 0xFF2A0845, 0xFFC2185B, 0xFFFF7A18 },   // purple → magenta → orange
            new float[]{ 0f, .6f, 1f }, Shader.TileMode.CLAMP));
        // soft lighter band for the sweeping streaks (kept translucent → subtle)
        streak.setShader(new LinearGradient(0, 0, w * .25f, 0,
            new int[]{ 0x00FFFFFF, 0x26FFFFFF, 0x00FFFFFF }, null, Shader.TileMode.CLAMP));
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!animate) return;   // the static wallpaper doesn't animate
        // A new animator is created on each attach; the previous one was cancelled on detach.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(14_000);            // one sweep cycle, every 14s
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            long now = SystemClock.uptimeMillis();
            // Updates within 80 ms of the last redraw are dropped; phase keeps the last drawn
            // value.
            if (now - lastRedraw < 80) return;     // redraw at most every 80 ms
            lastRedraw = now; phase = value;
            invalidate();
        });
        animator.start();
    }

    @Override protected void onDetachedFromWindow() {
        // Null when the wallpaper is static, because no animator is created then. Cancelling stops
        // the infinite repeat.
        if (animator != null) animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override protected void onDraw(Canvas c) {
        int w = getWidth(), h = getHeight();
        c.drawRect(0, 0, w, h, bgPaint);
        if (animate) {                       // light streaks only on the animated wallpaper
            // a few diagonal streaks at staggered offsets and alternating widths, shifted along by phase
            c.save();
            c.rotate(-30f, w / 2f, h / 2f);  // diagonal tilt
            for (int i = 0; i < 4; i++) {
                float offset = (phase + i * .27f) % 1f;                 // staggered phases
                // off 0 gives x = -0.4w and off 1 gives 1.4w, so each streak enters and leaves
                // beyond the view edges.
                float x = -w * .4f + offset * (w * 1.8f);               // sweep across the width
                float streakWidth = w * .25f * (i % 2 == 0 ? 1f : .55f);      // alternating widths
                // Rects run from -h to 2h in height, so the tilted band still crosses the whole
                // view.
                c.save(); c.translate(x, -h);                        // start above-left
                c.drawRect(0, 0, streakWidth, h * 3f, streak);
                c.restore();
            }
            c.restore();
        }
        // The dim is drawn last, over the gradient and the streaks.
        c.drawRect(0, 0, w, h, dim);
    }
}
