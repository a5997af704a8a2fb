package app.ui;

import android.view.View;

import com.pelmefen.app.PlayerActivity;

import java.util.ArrayList;

/**
 * A deferred UI step on PlayerActivity. The action code picks the step, and any unlisted code
 * focuses the first channel row.
 */
public final class PlayerAction implements Runnable, DismissCallback {

    public final int action;

    public final PlayerActivity activity;

    public PlayerAction(PlayerActivity playerActivity, int i) {
        this.action = i;
        this.activity = playerActivity;
    }

    /** As a PIN dialog's dismiss callback, the step runs only when no PIN was verified. */
    @Override
    public final void onDismiss(boolean ok) {
        if (!ok) {
            run();
        }
    }

    @Override
    public final void run() {
        PlayerActivity playerActivity = this.activity;
        switch (this.action) {
            case 0:
                // 8 is View.GONE.
                playerActivity.channelOverlay.setVisibility(8);
                break;
            case 1:
                // The fallback runs at most once. It needs a player, live playback that has not
                // started yet, and no earlier attempt.
                if (playerActivity.player != null && !playerActivity.hasPlayed && !playerActivity.fallbackTried && playerActivity.live) {
                    String url = playerActivity.currentUrl;
                    if (url != null) {
                        String fallbackUrl = UiUtils.toggleSegmentUrl(url);
                        if (fallbackUrl != null) {
                            // This is set before switching, so a further failure does not start
                            // another switch.
                            playerActivity.fallbackTried = true;
                            playerActivity.currentUrl = fallbackUrl;
                            playerActivity.showHint(fallbackUrl.endsWith(".m3u8") ? "Trying HLS…" : "Trying MPEG-TS…");
                            playerActivity.player.setMediaItem(UiUtils.buildMediaItem(fallbackUrl, true));
                            playerActivity.player.prepare();
                            playerActivity.player.play();
                            break;
                        }
                    }
                }
                break;
            case 2:
                PlayerActivity.SPEEDS.getClass();
                playerActivity.setPanelMode(false);
                break;
            case 3:
                // The bars stay visible while the panel has focus or the channel overlay is open.
                if (!playerActivity.panelMode && !playerActivity.channelOverlayVisible) {
                    View view = playerActivity.infoBar;
                    if (view != null) {
                        view.setVisibility(8);
                        playerActivity.controls.setVisibility(8);
                        break;
                    }
                }
                break;
            case 4:
                playerActivity.hideChannelOverlay();
                break;
            case 5:
                if (!playerActivity.digitBuffer.isEmpty()) {
                    int number = Integer.parseInt(playerActivity.digitBuffer);
                    // The input is cleared before the search, so a miss also resets the typed
                    // number.
                    playerActivity.digitBuffer = "";
                    playerActivity.digitsView.setVisibility(8);
                    ArrayList channels = playerActivity.catalog.itemsFor("all");
                    int index = 0;
                    while (true) {
                        if (index >= channels.size()) {
                            playerActivity.showHint("Channel " + number + " not found");
                            break;
                        } else if (((StreamItem) channels.get(index)).number == number && !((StreamItem) channels.get(index)).header) {
                            // The group switches to "all" so that the index matches the list now
                            // being played.
                            playerActivity.category = "all";
                            playerActivity.channels = channels;
                            playerActivity.selectChannel(index, false);
                            break;
                        } else {
                            index++;
                        }
                    }
                }
                break;
            case 6:
                playerActivity.hintView.setVisibility(8);
                break;
            case 7:
                playerActivity.applyAspectRatio();
                break;
            case 8:
                PlayerActivity.SPEEDS.getClass();
                playerActivity.showTrackDialog(3, "Subtitles", null);
                break;
            case 9:
                // The activity closes only when no channel is playing yet.
                if (playerActivity.currentItem == null) {
                    playerActivity.finish();
                }
                break;
            default:
                AppState.focusPosition(playerActivity.rightList, 0);
                break;
        }
    }
}
