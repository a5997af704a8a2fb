/*
 * Sends clicks from the player screen's controls to the owning PlayerActivity, with one case per
 * action value fixed at construction. Most cases call a single activity method. The rest read or
 * change shared activity state such as player, currentItem, channelOverlayVisible, resizeMode and
 * speed. Any action value without its own case opens the channel overlay.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import androidx.media3.common.C;

import com.pelmefen.app.PlayerActivity;

/** Click handling for the player's controls; {@code action} selects the control. */
public final class PlayerClickListener implements View.OnClickListener {
    public final int action;
    public final PlayerActivity activity;

    public PlayerClickListener(PlayerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
        }

    @Override
    public final void onClick(View v) {
        float[] speeds;
        int i;
        boolean panelShown;
        int selected;
        switch (action) {
        case 0:
            activity.switchToLastChannel();
            return;
        case 1:
            activity.showGuide();
            return;
        case 2:
            // If a player exists, playback is paused before the safe home screen opens.
            if (activity.player != null) {
                activity.player.pause();
            }
            SafeModeHelper.launchSafeHome(activity);
            return;
        case 3:
            activity.hideGuide();
            return;
        case 4:
            activity.hideDetails();
            return;
        case 5:
            // The panel closes first. Otherwise visible controls are hidden at
            // once; if hidden, they are shown for 4000 ms.
            panelShown = (activity.channelOverlayVisible);
            if (panelShown) {
                activity.hideChannelOverlay();
            } else if (activity.infoBar.getVisibility() == View.VISIBLE) {
                Handler handler = activity.mainHandler;
                PlayerAction hideTask = activity.hideControlsTask;
                handler.removeCallbacks(hideTask);
                hideTask.run();
            } else {
                activity.showControls(4000L);
            }
            return;
        case 6:
            // Recording, like catch-up in case 9, needs a current item; without one the click does
            // nothing.
            if (activity.currentItem != null) { UiUtils.showRecordDialog(activity, activity.catalog, activity.currentItem); }
            return;
        // Actions 4 and 7 both close the details view.
        case 7:
            activity.hideDetails();
            return;
        case 8:
            panelShown = (activity.channelOverlayVisible);
            if (panelShown) {
                activity.hideChannelOverlay();
            } else {
                activity.showChannelOverlay();
            }
            return;
        case 9:
            if (activity.currentItem != null) { UiUtils.startCatchUp(activity, activity.catalog, activity.currentItem); }
            return;
        case 10:
            activity.stepItem(-1);
            return;
        case 11:
            activity.stepItem(1);
            return;
        case 12:
            activity.showDetails();
            return;
        case 13:
            // cycle through the six resize modes
            activity.resizeMode = (activity.resizeMode + 1) % 6;
            activity.applyAspectRatio();
            // A PlayerAction of kind 7 runs 300 ms after the new aspect ratio is applied.
            activity.mainHandler.postDelayed(new PlayerAction(activity, 7), 300L);
            // The mode is stored under "resizeMode" so it can be read back later. After mode 5, (5
            // + 1) % 6 wraps the next click back to mode 0.
            activity.prefs.edit().putInt("resizeMode", activity.resizeMode).apply();
            if (activity.aspectButton != null) {
                // ASPECT_LABELS needs six entries, one per resize mode.
                activity.aspectButton.setText("Aspect: " + PlayerActivity.ASPECT_LABELS[activity.resizeMode]);
            }
            activity.showHint("Aspect: " + PlayerActivity.ASPECT_LABELS[activity.resizeMode]);
            return;
        case 14:
            if (activity.player != null) {
                // Seeks to position 0 of the current media item, not the start of the playlist,
                // and resumes playback even if it was paused.
                activity.player.seekTo(activity.player.getCurrentMediaItemIndex(), 0L);
                activity.player.play();
                activity.showHint("Start over");
            }
            return;
        case 15:
            String[] labels = new String[6];
            // selected ends at the index whose speed exactly equals the current one. With no match it
            // stays 0.
            i = 0;
            selected = i;
            // Six labels are built, so SPEEDS needs at least six entries. Only the first
            // gets " (Normal)".
            for (; i < 6; ++i) {
                StringBuilder stringBuilder = (new StringBuilder()).append(PlayerActivity.formatSpeed(PlayerActivity.SPEEDS[i]));
                labels[i] = stringBuilder.append(i == 0 ? " (Normal)" : "").toString();
                speeds = PlayerActivity.SPEEDS;
                // The comparison is exact float equality, so the current speed must be one of the
                // SPEEDS values to be preselected.
                if (speeds[i] == activity.speed) {
                    selected = i;
                }
            }
            // PlayerDialogListener kind 1 handles the chosen entry, and ShowListener kind 1 runs
            // when the dialog appears.
            Dialog dialog = activity.dialogBuilder().setTitle("Playback speed").setSingleChoiceItems(labels, selected, new PlayerDialogListener(activity, 1)).create();
            DialogInterface.OnShowListener listener = new ShowListener(dialog, 1);
            dialog.setOnShowListener(listener);
            dialog.show();
            return;
        case 16:
            // The audio track dialog gets a PlayerAction of kind 8 as its callback.
            activity.showTrackDialog(C.TRACK_TYPE_AUDIO, "Audio", new PlayerAction(activity, 8));
            return;
        default:
            activity.showChannelOverlay();
            return;
        }
    }
}
