/*
 * Draws a diagonal three-colour gradient panel. In animated mode, four translucent stripes tilted
 * by thirty degrees sweep across it on a fourteen-second linear loop. The loop is created when the
 * view is attached and cancelled when it is detached. The static mode skips the stripes and
 * instead dims the panel with a dark overlay.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;
import android.view.animation.LinearInterpolator;

public final class ShimmerView extends View {
    public final boolean animated;
    public final Paint backgroundPaint = new Paint();
    public final Paint shinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint overlayPaint = new Paint();
    public ValueAnimator animator;
    public long startTime;
    public float progress;

    public ShimmerView(Context context, boolean animated) {
        super(context);
        this.animated = animated;
        // Animated views get an invisible overlay. Static ones get black at alpha 0x77, about 47%
        // opacity.
        overlayPaint.setColor(animated ? Color.TRANSPARENT : 0x77000000);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!animated) return;
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(14000L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        // The frame listener receives this view, and onDraw reads progress to place the stripes.
        animator.addUpdateListener(new AnimationFrameListener(this, 0));
        animator.start();
    }

    @Override
    public void onDetachedFromWindow() {
        if (animator != null) animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, backgroundPaint);
        if (animated) {
            // Diagonal shine stripes sweeping across the view
            canvas.save();
            canvas.rotate(-30, width / 2f, height / 2f);
            for (int i = 0; i < 4; i++) {
                // Stripes are offset by 0.27 of a cycle each, and x % 1 wraps them. For example,
                // progress 0.9 with i=1 gives x=1.17, so 0.17 is used.
                float x = progress + i * 0.27f;
                canvas.save();
                // The horizontal offset runs from -0.40w to 1.40w over a cycle, so each stripe
                // enters from the left and leaves past the right edge. Starting one height above,
                // with three heights of length, keeps the rotated stripe covering the view
                // vertically.
                canvas.translate(-0.40f * width + (1.8f * width) * (x % 1f), -height);
                // Even stripes are 0.25w wide and odd stripes 0.1375w wide, so the narrow ones
                // show only the left 55% of the shine gradient.
                canvas.drawRect(0, 0, width * 0.25f * (i % 2 == 0 ? 1f : 0.55f), height * 3, shinePaint);
                canvas.restore();
            }
            canvas.restore();
        }
        // The overlay is drawn last so that it dims the stripes as well as the background.
        canvas.drawRect(0, 0, width, height, overlayPaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Both shaders depend on the view size, so they are rebuilt here. Until the first size
        // change, the paints draw without any gradient.
        backgroundPaint.setShader(new LinearGradient(0, 0, w, h,
                new int[]{0xFF2A0845, 0xFFC2185B, 0xFFFF7A18},
                new float[]{0f, 0.60f, 1f}, Shader.TileMode.CLAMP));
        shinePaint.setShader(new LinearGradient(0, 0, w * 0.25f, 0,
                new int[]{0x00FFFFFF, 0x26FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
    }
}
