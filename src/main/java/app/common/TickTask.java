package app.common;

import app.ui.ProgramGuideView;

import com.pelmefen.app.PlayerActivity;

/**
 * Repeating tick on a view or screen; kind picks the target. It re-posts itself until its owner
 * removes it.
 */
public final class TickTask implements Runnable {
    public final int kind;
    public final Object target;

    public TickTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2: {
                // The guide redraws once a minute so the NOW line and the programme states follow
                // the clock.
                ProgramGuideView view = (ProgramGuideView) target;
                view.invalidate();
                view.postDelayed(this, 60000L);
                break;
            }
            default: {
                // Live playback: when nothing holds focus, the root takes it back so keys still
                // reach the player.
                PlayerActivity activity = (PlayerActivity) target;
                if (activity.getCurrentFocus() == null) {
                    activity.root.requestFocus();
                }
                activity.mainHandler.postDelayed(this, 2000L);
                break;
            }
        }
    }
}
