/*
 * Runs one player-screen step on a PlayerActivity, chosen by an integer code. Codes 0 to 9 each
 * map to a fixed step, and any other code focuses the first row of the right list. The same object
 * works as a plain Runnable and as a DismissCallback, so it can be handed to code expecting
 * either.
 */
package app.ui;

import android.view.View;

import androidx.media3.common.C;

import com.pelmefen.app.PlayerActivity;

import java.util.ArrayList;

public final class PlayerAction implements Runnable, DismissCallback {

    /**
     * Chooses the branch in run(); it is fixed at construction, so each instance always performs
     * the same step.
     */
    public final int action;

    public final PlayerActivity activity;

    public PlayerAction(PlayerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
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
        PlayerActivity activity = this.activity;
        switch (this.action) {
            case 0:
                activity.channelOverlay.setVisibility(View.GONE);
                break;
            case 1:
                // The fallback runs at most once. It needs a player, live playback that has not
                // started yet, and no earlier attempt.
                if (activity.player != null && !activity.hasPlayed && !activity.fallbackTried && activity.live) {
                    String url = activity.currentUrl;
                    if (url != null) {
                        // A null result leaves the player untouched and fallbackTried still false,
                        // so a later run can try again.
                        String fallbackUrl = UiUtils.toggleSegmentUrl(url);
                        if (fallbackUrl != null) {
                            // Once this is set, any later run with code 1 stops at the guard
                            // above, so the switch between stream formats happens only once per
                            // playback.
                            activity.fallbackTried = true;
                            activity.currentUrl = fallbackUrl;
                            // The hint follows the new URL's suffix: a URL ending in ".m3u8" shows
                            // "Trying HLS…", and any other URL shows "Trying MPEG-TS…".
                            activity.showHint(fallbackUrl.endsWith(".m3u8") ? "Trying HLS…" : "Trying MPEG-TS…");
                            activity.player.setMediaItem(UiUtils.buildMediaItem(fallbackUrl, true));
                            activity.player.prepare();
                            activity.player.play();
                            break;
                        }
                    }
                }
                break;
            case 2:
                activity.setPanelMode(false);
                break;
            case 3:
                // The bars stay visible while the panel has focus or the channel overlay is open.
                if (!activity.panelMode && !activity.channelOverlayVisible) {
                    View view = activity.infoBar;
                    if (view != null) {
                        view.setVisibility(View.GONE);
                        activity.controls.setVisibility(View.GONE);
                        break;
                    }
                }
                break;
            case 4:
                activity.hideChannelOverlay();
                break;
            case 5:
                if (!activity.digitBuffer.isEmpty()) {
                    int number = Integer.parseInt(activity.digitBuffer);
                    // The buffer is cleared and its view hidden before the search, so the typed
                    // number is used up whether or not a channel matches.
                    activity.digitBuffer = "";
                    activity.digitsView.setVisibility(View.GONE);
                    ArrayList channels = activity.catalog.itemsFor("all");
                    int index = 0;
                    // This is a linear scan of the "all" list for the first non-header item with
                    // that number. For example, typing 12 selects the first item numbered 12 at
                    // its index in that list. If nothing matches by the end of the list, only the
                    // not-found hint appears.
                    while (true) {
                        if (index >= channels.size()) {
                            activity.showHint("Channel " + number + " not found");
                            break;
                        } else if (((StreamItem) channels.get(index)).number == number && !((StreamItem) channels.get(index)).header) {
                            // The category and the shown list switch to "all" before selection,
                            // because the index found belongs to that list.
                            activity.category = "all";
                            activity.channels = channels;
                            activity.selectChannel(index, false);
                            break;
                        } else {
                            index++;
                        }
                    }
                }
                break;
            case 6:
                activity.hintView.setVisibility(View.GONE);
                break;
            case 7:
                activity.applyAspectRatio();
                break;
            case 8:
                activity.showTrackDialog(C.TRACK_TYPE_TEXT, "Subtitles", null);
                break;
            case 9:
                // The activity closes only when no channel is playing yet.
                if (activity.currentItem == null) {
                    activity.finish();
                }
                break;
            default:
                // Any code outside 0–9 lands here.
                AppState.focusPosition(activity.rightList, 0);
                break;
        }
    }
}
