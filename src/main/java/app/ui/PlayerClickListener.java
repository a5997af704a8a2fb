package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import com.pelmefen.app.PlayerActivity;

/** Click handling for the player's controls; {@code action} selects the control. */
public final class PlayerClickListener implements View.OnClickListener {
    public final int action;
    public final PlayerActivity player;

    public PlayerClickListener(PlayerActivity a, int m) {
        action = m;
        player = a;
        }

    @Override
    public final void onClick(View v) {
        float[] constants_;
        int i;
        float[] constants2_;
        boolean panelShown;
        int max;
        switch (action) {
        case 0:
            constants2_ = PlayerActivity.SPEEDS;
            player.switchToLastChannel();
            return;
        case 1:
            constants2_ = PlayerActivity.SPEEDS;
            player.showGuide();
            return;
        case 2:
            // The player is touched only when one exists; the safe home launches either way.
            if (player.player != null) {
                player.player.pause();
            }
            SafeModeHelper.launchSafeHome(player);
            return;
        case 3:
            constants2_ = PlayerActivity.SPEEDS;
            player.hideGuide();
            return;
        case 4:
            constants2_ = PlayerActivity.SPEEDS;
            player.hideDetails();
            return;
        case 5:
            // The panel closes first. Otherwise visible controls (0 is View.VISIBLE) are hidden at
            // once; if hidden, they are shown for 4000 ms.
            panelShown = (player.channelOverlayVisible);
            if (panelShown) {
                player.hideChannelOverlay();
            } else if (player.infoBar.getVisibility() == 0) {
                Handler handler = player.mainHandler;
                PlayerAction hideTask = player.hideControlsTask;
                // The pending auto-hide is cancelled before hiding now, so it doesn't fire again
                // later.
                handler.removeCallbacks(hideTask);
                hideTask.run();
            } else {
                player.showControls(4000L);
            }
            return;
        case 6:
            // Record and catch-up do nothing without a current stream.
            if (player.currentItem != null) { UiUtils.showRecordDialog(player, player.catalog, player.currentItem); }
            return;
        case 7:
            constants2_ = PlayerActivity.SPEEDS;
            // This does the same as action 4.
            player.hideDetails();
            return;
        case 8:
            panelShown = (player.channelOverlayVisible);
            if (panelShown) {
                player.hideChannelOverlay();
            } else {
                player.showChannelOverlay();
            }
            return;
        case 9:
            if (player.currentItem != null) { UiUtils.startCatchUp(player, player.catalog, player.currentItem); }
            return;
        case 10:
            constants2_ = PlayerActivity.SPEEDS;
            player.stepItem(-1);
            return;
        case 11:
            constants2_ = PlayerActivity.SPEEDS;
            player.stepItem(1);
            return;
        case 12:
            constants2_ = PlayerActivity.SPEEDS;
            player.showDetails();
            return;
        case 13:
            // cycle through the six resize modes
            player.resizeMode = (player.resizeMode + 1) % 6;
            player.applyAspectRatio();
            player.mainHandler.postDelayed(new PlayerAction(player, 7), 300L);
            player.prefs.edit().putInt("resizeMode", player.resizeMode).apply();
            if (player.aspectButton != null) {
                // ASPECT_LABELS needs six entries, one per resize mode.
                player.aspectButton.setText("Aspect: " + PlayerActivity.ASPECT_LABELS[player.resizeMode]);
            }
            player.showHint("Aspect: " + PlayerActivity.ASPECT_LABELS[player.resizeMode]);
            return;
        case 14:
            if (player.player != null) {
                // The "Start over" message shows only when a player exists.
                player.player.seekTo(player.player.getCurrentMediaItemIndex(), 0L);
                player.player.play();
                player.showHint("Start over");
            }
            return;
        case 15:
            constants2_ = PlayerActivity.SPEEDS;
            String[] labels = new String[6];
            // max ends at the index whose speed exactly equals the current one. With no match it
            // stays 0.
            i = 0;
            max = i;
            // Six labels are built, so SPEEDS needs at least six entries. Only the first
            // gets " (Normal)".
            for (; i < 6; ++i) {
                StringBuilder stringBuilder = (new StringBuilder()).append(PlayerActivity.formatSpeed(PlayerActivity.SPEEDS[i]));
                labels[i] = stringBuilder.append(i == 0 ? " (Normal)" : "").toString();
                constants_ = PlayerActivity.SPEEDS;
                if (constants_[i] == player.speed) {
                    max = i;
                }
            }
            Dialog dialog_ = player.dialogBuilder().setTitle("Playback speed").setSingleChoiceItems(labels, max, new PlayerDialogListener(player, 1)).create();
            DialogInterface.OnShowListener listener = new ShowListener(dialog_, 1);
            dialog_.setOnShowListener(listener);
            dialog_.show();
            return;
        case 16:
            constants2_ = PlayerActivity.SPEEDS;
            player.showTrackDialog(1, "Audio", new PlayerAction(player, 8));
            return;
        default:
            constants2_ = PlayerActivity.SPEEDS;
            player.showChannelOverlay();
            return;
        }
    }
}
