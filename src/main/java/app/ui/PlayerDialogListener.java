package app.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;

import com.pelmefen.app.PlayerActivity;

/**
 * One listener shared by several dialogs; mode picks the action. Mode 0 and any unknown mode close
 * the activity. Mode 1 applies a speed from SPEEDS. Mode 2 restarts playback. Mode 3 moves to the
 * next channel, or closes the activity.
 */
public final class PlayerDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final PlayerActivity activity;

    public PlayerDialogListener(PlayerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                PlayerActivity playerActivity = this.activity;
                playerActivity.finish();
                return;
            case 1:
                PlayerActivity playerActivity2 = this.activity;
                playerActivity2.getClass();
                // `which` indexes SPEEDS directly, so the dialog's items must be listed in SPEEDS
                // order. An index outside the array throws.
                float speed = PlayerActivity.SPEEDS[which];
                playerActivity2.speed = speed;
                ExoPlayer player = playerActivity2.player;
                player.getClass();
                // Only the speed changes; setPlaybackSpeed keeps the current pitch.
                player.setPlaybackSpeed(speed);
                TextView textView = playerActivity2.speedButton;
                if (textView != null) {
                    textView.setText("Speed " + PlayerActivity.formatSpeed(playerActivity2.speed));
                }
                dialog.dismiss();
                playerActivity2.showHint("Speed " + PlayerActivity.formatSpeed(playerActivity2.speed));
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
                // The next channel is played only for live TV with a channel catalogue.
                // Otherwise the player closes.
                if (playerActivity4.live && playerActivity4.catalog != null) {
                    playerActivity4.selectChannel(playerActivity4.channelIndex + 1, true);
                    return;
                } else {
                    playerActivity4.finish();
                    return;
                }
            default:
                PlayerActivity playerActivity5 = this.activity;
                playerActivity5.finish();
                return;
        }
    }
}
