package app.ui;

import android.content.Context;
import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

public final class ClippedRecyclerView2 extends RecyclerView {
    public final boolean horizontal;

    public ClippedRecyclerView2(Context c, boolean horizontal) {
        super(c, null);
        this.horizontal = horizontal;
    }

    @Override
    public final void draw(Canvas c) {
        // Widen the clip along one axis so children may draw beyond the view's bounds there.
        int saveCount = c.save();
        if (horizontal) {
            c.clipRect(-10000, 0, getWidth() + 10000, getHeight());
        } else {
            c.clipRect(0, -10000, getWidth(), getHeight() + 10000);
        }
        super.draw(c);
        c.restoreToCount(saveCount);
    }
}
