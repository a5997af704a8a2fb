package app.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Touch gestures on the programme guide: drag and fling scroll the grid, a tap on a programme
 * selects it and a tap on the selected one opens it.
 */
public final class ViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final ProgramGuideView view;

    public ViewGestureListener(ProgramGuideView view) {
        this.view = view;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        // A touch stops a running fling; true is needed to receive the rest of the gesture.
        view.scroller.forceFinished(true);
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        view.offsetX += dx;
        view.offsetY += dy;
        view.clampScroll();
        view.invalidate();
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
        float totalWidth = (float) ((view.windowEnd - view.windowStart) * view.pixelsPerMs);
        int maxX = (int) Math.max(0, totalWidth - (view.getWidth() - view.channelColumnWidth));
        view.scroller.fling((int) view.offsetX, (int) view.offsetY, (int) -vx, (int) -vy, 0, maxX, 0, (int) view.maxScrollY());
        // computeScroll moves the grid while the fling runs.
        view.postInvalidateOnAnimation();
        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        // Taps on the header or the channel column select nothing.
        if (e.getY() < view.headerHeight || e.getX() < view.channelColumnWidth || view.channels.isEmpty()) {
            return false;
        }
        int row = (int) ((e.getY() - view.headerHeight + view.offsetY) / view.rowHeight);
        if (row >= view.channels.size()) {
            return false;
        }
        long time = view.xToTime(e.getX());
        boolean same = view.showSelection && row == view.selectedIndex
                && view.programAt(time, row) == view.programAt(view.selectedTime, row);
        view.selectedIndex = row;
        view.selectedTime = time;
        view.showSelection = true;
        view.invalidate();
        // A second tap on the selected programme opens it, like OK on a remote.
        if (same && view.listener != null) {
            view.listener.onResult((StreamItem) view.channels.get(row), view.programAt(time, row));
        }
        return true;
    }
}
