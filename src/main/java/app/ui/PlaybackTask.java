/*
 * Runnable that, depending on its mode, either restarts playback on the activity's player or
 * re-applies the aspect ratio. It reaches the PlayerActivity through the owner's activity field.
 */
package app.ui;

import androidx.media3.exoplayer.ExoPlayer;

import com.pelmefen.app.PlayerActivity;

public final class PlaybackTask implements Runnable {
    public final int mode;
    public final PlaybackListener owner;

    /**
     * Mode 0 updates the player. Any other mode re-applies the activity's aspect ratio.
     */
    public PlaybackTask(PlaybackListener owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    private void updatePlayback() {
        PlayerActivity activity = this.owner.activity;
        ExoPlayer player = activity.player;
        // Nothing happens while the activity has no player.
        if (player != null) {
            if (activity.live) {
                // seek to the default position of the current item
                player.seekToDefaultPosition();
            }
            // Calling prepare before play makes an idle player load its media again before it
            // resumes.
            activity.player.prepare();
            activity.player.play();
        }
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                updatePlayback();
                return;
            case 1:
                this.owner.activity.applyAspectRatio();
                return;
            default:
                this.owner.activity.applyAspectRatio();
                return;
        }
    }
}
