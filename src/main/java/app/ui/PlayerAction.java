package app.ui;

import android.view.View;

import com.pelmefen.app.PlayerActivity;

import java.util.ArrayList;

/**
 * A deferred UI step on PlayerActivity. The action code picks the step, and any unlisted code
 * focuses the first channel row.
 */
public final class PlayerAction implements Runnable {

    public final int action;

    public final PlayerActivity activity;

    public PlayerAction(PlayerActivity playerActivity, int i) {
        this.action = i;
        this.activity = playerActivity;
    }

    @Override
    public final void run() {
        PlayerActivity playerActivity = this.activity;
        switch (this.action) {
            case 0:
                // 8 is View.GONE.
                playerActivity.statusOverlay.setVisibility(8);
                break;
            case 1:
                // The fallback runs at most once. It needs a player, fallback allowed and enabled,
                // and no earlier attempt.
                if (playerActivity.player != null && !playerActivity.fallbackDisabled && !playerActivity.fallbackTried && playerActivity.autoFallbackEnabled) {
                    String url = playerActivity.currentUrl;
                    if (url != null) {
                        String fallbackUrl = UiUtils.toggleSegmentUrl(url);
                        if (fallbackUrl != null) {
                            // This is set before switching, so a further failure does not start
                            // another switch.
                            playerActivity.fallbackTried = true;
                            playerActivity.currentUrl = fallbackUrl;
                            playerActivity.showMessage(fallbackUrl.endsWith(".m3u8") ? "Trying HLS…" : "Trying MPEG-TS…");
                            playerActivity.player.p(UiUtils.buildMediaItem(fallbackUrl, true));
                            playerActivity.player.O();
                            playerActivity.player.i();
                            break;
                        }
                    }
                }
                break;
            case 2:
                PlayerActivity.PLAYBACK_SPEEDS.getClass();
                playerActivity.setControlsVisible(false);
                break;
            case 3:
                // The controls stay visible while pinned or while a menu is open.
                if (!playerActivity.controlsPinned && !playerActivity.menuOpen) {
                    View view = playerActivity.controlsView;
                    if (view != null) {
                        view.setVisibility(8);
                        playerActivity.controlsShade.setVisibility(8);
                        break;
                    }
                }
                break;
            case 4:
                playerActivity.refreshOverlay();
                break;
            case 5:
                if (!playerActivity.channelNumberInput.isEmpty()) {
                    int number = Integer.parseInt(playerActivity.channelNumberInput);
                    // The input is cleared before the search, so a miss also resets the typed
                    // number.
                    playerActivity.channelNumberInput = "";
                    playerActivity.channelNumberView.setVisibility(8);
                    ArrayList channels = playerActivity.playlist.getChannels("all");
                    int index = 0;
                    while (true) {
                        if (index >= channels.size()) {
                            playerActivity.showMessage("Channel " + number + " not found");
                            break;
                        } else if (((StreamItem) channels.get(index)).number == number && !((StreamItem) channels.get(index)).hidden) {
                            // The group switches to "all" so that the index matches the list now
                            // being played.
                            playerActivity.currentGroup = "all";
                            playerActivity.currentChannels = channels;
                            playerActivity.playChannelAt(index, false);
                            break;
                        } else {
                            index++;
                        }
                    }
                }
                break;
            case 6:
                playerActivity.messageView.setVisibility(8);
                break;
            case 7:
                playerActivity.updateStatus();
                break;
            case 8:
                PlayerActivity.PLAYBACK_SPEEDS.getClass();
                playerActivity.showTrackDialog(3, "Subtitles", null);
                break;
            case 9:
                // The activity closes only when no channel source is set.
                if (playerActivity.channelSource == null) {
                    playerActivity.finish();
                }
                break;
            default:
                AppState.focusPosition(playerActivity.channelListView, 0);
                break;
        }
    }
}
