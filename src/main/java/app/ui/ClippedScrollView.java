/*
 * Horizontal scroll view that clips drawing to its visible horizontal window while children can
 * still draw past its top and bottom edges.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.HorizontalScrollView;

public final class ClippedScrollView extends HorizontalScrollView {
    @Override
    public final void draw(Canvas canvas) {
        // Saving and restoring around the clip keeps it from affecting anything drawn on the same
        // canvas afterwards.
        int saveCount = canvas.save();
        // The canvas is in content coordinates here, so the clip is shifted by the scroll offset
        // to follow the viewport.
        int scrollX = getScrollX();
        // Clip only horizontally; content may still overflow above and below.
        canvas.clipRect(scrollX, -10000, getWidth() + scrollX, getHeight() + 10000);
        super.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    public ClippedScrollView(Context context) {
        super(context);
    }
}
