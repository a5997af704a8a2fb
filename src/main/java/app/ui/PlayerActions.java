package app.ui;

import androidx.media3.ui.PlayerView;

import app.dispatch.ActionTask;
import app.iptv.EpgProgram;

import com.pelmefen.app.PlayerActivity;

/**
 * Callbacks from the player's views; mode picks the job. 0: the media3 controller was shown or
 * hidden, and the control bar follows it. 1: a channel was chosen in the guide. 2: a category row
 * was clicked. 3 and 6: a category or channel row took focus. 4: a channel row was clicked.
 * 5: a channel row was long-pressed (favourite).
 */
public final class PlayerActions implements PlayerView.ControllerVisibilityListener, ChannelCallback, Callback {
    public final PlayerActivity activity;
    public final int mode;

    public PlayerActions(PlayerActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onVisibilityChanged(int visibility) {
        activity.controls.setVisibility(visibility);
    }

    @Override
    public final void onResult(StreamItem channel, EpgProgram programme) {
        // The guide closes, then the chosen channel plays.
        new PlayerItemTask(activity, channel, 1).run();
    }

    @Override
    public final void onResult(int pos) {
        PlayerActivity a = activity;
        switch (mode) {
            case 2: {
                Category cat = (Category) a.leftAdapter.items.get(pos);
                ActionTask show = new ActionTask(a, cat, 22);
                // Categories needing a PIN open only through the dialog, which also remembers them
                // as the last group.
                if (!AppState.canPlayChannel(a.catalog, cat.id)) {
                    a.showPinDialog("Enter PIN to open " + cat.name, new ActionTask(cat, show, 23), null);
                } else {
                    show.run();
                }
                return;
            }
            case 4: {
                // A channel from another category makes that category the one being zapped through.
                if (a.rightAdapter.items != a.channels) {
                    a.category = a.overlayCategory;
                    a.channels = a.rightAdapter.items;
                }
                a.hideChannelOverlay();
                a.selectChannel(pos, false);
                return;
            }
            case 5: {
                StreamItem item = (StreamItem) a.rightAdapter.items.get(pos);
                boolean fav = a.appSession.toggleFavorite(0, a.pid, item.id);
                if (fav)
                    a.rightAdapter.favoriteIds.add(Long.valueOf(item.id));
                else
                    a.rightAdapter.favoriteIds.remove(Long.valueOf(item.id));
                a.rightAdapter.notifyItemChanged(pos);
                a.showHint(fav ? "Added to favourites" : "Removed from favourites");
                return;
            }
            default:
                // Moving through the lists keeps the channel overlay open for another 8 s.
                a.scheduleHideChannels();
                return;
        }
    }
}
