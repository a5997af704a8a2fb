package app.common;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmefen.app.PlayerActivity;

/**
 * Watches touches on a list without taking them. Kind 1: the player's channel overlay lists, where
 * every touch restarts the overlay's auto-hide.
 */
public final class RecyclerTouchListener extends RecyclerView.SimpleOnItemTouchListener {
    public final int kind;
    public final Object target;

    public RecyclerTouchListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (kind) {
            case 1:
                ((PlayerActivity) target).scheduleHideChannels();
                break;
        }
        // The touch is never taken, so the rows still get their clicks.
        return false;
    }
}
