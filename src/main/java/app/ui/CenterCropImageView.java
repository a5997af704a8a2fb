package app.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** ImageView that scales its drawable to cover the view, centred horizontally
 *  and with the crop anchored near the top (12% of the vertical overflow). The
 *  matrix is re-applied whenever the frame or the drawable changes. */
public final class CenterCropImageView extends ImageView {
    public CenterCropImageView(Context context) {
            super(context);
        }

    public final void applyCropMatrix() {
        Drawable d = getDrawable();
        int w = getWidth();
        int h = getHeight();

        // Before layout the size is 0, and without a drawable there is nothing to scale.
        if (d == null || w == 0 || h == 0) {
                return;
            }

        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();

        // Drawables without an intrinsic size (colours report -1) are left as they are.
        if (dw <= 0 || dh <= 0) {
                return;
            }

        // The larger ratio makes both sides cover the view. E.g. view 1000×500 and drawable
        // 500×500 give scale 2 and a 1000×1000 image. Then dx is 0 and dy is -60, so 60 px go off
        // the top and 440 off the bottom.
        float scale = Math.max((float) w / dw, (float) h / dh);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);

        float dx = (w - dw * scale) / 2f;

        float dy = -(dh * scale - h) * 0.12f;
        matrix.postTranslate(dx, dy);

        setImageMatrix(matrix);
        }

    @Override
    public final boolean setFrame(int left, int top, int right, int bottom) {
            boolean changed = super.setFrame(left, top, right, bottom);

            // This reruns on every frame change because the matrix depends on the view size.
            applyCropMatrix();

            return changed;
        }

    @Override
    public void setImageDrawable(Drawable drawable) {
            super.setImageDrawable(drawable);
            applyCropMatrix();
        }
}
