package app.ui;

import com.pelmefen.app.PlayerActivity;

public final class PlaybackTask implements Runnable {
    public final int mode;
    public final PlaybackListener owner;

    /**
     * Mode 0 updates the player. Any other mode runs the activity's deferred update.
     */
    public PlaybackTask(PlaybackListener playbackListener, int i) {
        this.mode = i;
        this.owner = playbackListener;
    }

    private void updatePlayback() {
        PlayerActivity activity = this.owner.activity;
        y.D_2 player = activity.player;
        // Does nothing when there is no player yet.
        if (player != null) {
            if (activity.isLiveStream) {
                // seek to the default position of the current item
                player.l(player.x(), -9223372036854775807L, false);
            }
            activity.player.O();
            activity.player.i();
        }
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                updatePlayback();
                return;
            case 1:
                this.owner.activity.runDeferredUpdate();
                return;
            default:
                this.owner.activity.runDeferredUpdate();
                return;
        }
    }
}
