/*
 * Draws the list inside a clip rectangle stretched 10000 px past its bounds along one axis, saving
 * the canvas state first and restoring it after drawing.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

public final class OverflowRecyclerView extends RecyclerView {
    /**
     * True stretches the clip left and right; false stretches it up and down.
     */
    public final boolean horizontal;

    public OverflowRecyclerView(Context context, boolean horizontal) {
        super(context, null);
        this.horizontal = horizontal;
    }

    @Override
    public final void draw(Canvas canvas) {
        // Widen the clip along one axis so children may draw beyond the view's bounds there.
        int saveCount = canvas.save();
        if (horizontal) {
            canvas.clipRect(-10000, 0, getWidth() + 10000, getHeight());
        } else {
            canvas.clipRect(0, -10000, getWidth(), getHeight() + 10000);
        }
        super.draw(canvas);
        // Restoring to saveCount removes this clip before the canvas goes back to the caller.
        canvas.restoreToCount(saveCount);
    }
}
