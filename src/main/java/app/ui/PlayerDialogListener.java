package app.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.pelmefen.app.PlayerActivity;
import playback.PlaybackState;
import player.ExoPlayerWrapper;

/**
 * One listener shared by several dialogs; mode picks the action. Mode 0 and any unknown mode close
 * the activity. Mode 1 applies a speed from SPEEDS. Mode 2 restarts playback. Mode 3 moves to the
 * next episode, or closes the activity.
 */
public final class PlayerDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final PlayerActivity activity;

    public PlayerDialogListener(PlayerActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                float[] fArr = PlayerActivity.SPEEDS;
                PlayerActivity playerActivity = this.activity;
                playerActivity.finish();
                return;
            case 1:
                float[] fArr2 = PlayerActivity.SPEEDS;
                PlayerActivity playerActivity2 = this.activity;
                playerActivity2.getClass();
                // `which` indexes SPEEDS directly, so the dialog's items must be listed in SPEEDS
                // order. An index outside the array throws.
                float f = PlayerActivity.SPEEDS[which];
                playerActivity2.playbackSpeed = f;
                ExoPlayerWrapper exoPlayerWrapper = playerActivity2.player;
                exoPlayerWrapper.getClass();
                exoPlayerWrapper.verifyApplicationThread();
                // Only the speed changes. The current pitch is copied into the new PlaybackState.
                PlaybackState playbackState = exoPlayerWrapper.playbackInfo.playbackParameters;
                PlaybackState playbackState2 = new PlaybackState(f, playbackState.pitch);
                exoPlayerWrapper.setPlaybackState(playbackState2);
                TextView textView = playerActivity2.speedLabel;
                if (textView != null) {
                    textView.setText("Speed " + PlayerActivity.formatSpeed(playerActivity2.playbackSpeed));
                }
                dialog.dismiss();
                playerActivity2.showInfo("Speed " + PlayerActivity.formatSpeed(playerActivity2.playbackSpeed));
                return;
            case 2:
                PlayerActivity playerActivity3 = this.activity;
                // The retry counter starts again from zero for this manual retry.
                playerActivity3.retryCount = 0;
                playerActivity3.player.prepare();
                playerActivity3.player.play();
                return;
            case 3:
                PlayerActivity playerActivity4 = this.activity;
                // The next episode is played only for a series whose episode list is loaded.
                // Otherwise the player closes.
                if (playerActivity4.isSeries && playerActivity4.episodes != null) {
                    playerActivity4.playEpisode(playerActivity4.episodeIndex + 1, true);
                    return;
                } else {
                    playerActivity4.finish();
                    return;
                }
            default:
                float[] fArr3 = PlayerActivity.SPEEDS;
                PlayerActivity playerActivity5 = this.activity;
                playerActivity5.finish();
                return;
        }
    }
}
