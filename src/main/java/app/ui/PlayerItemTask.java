/*
 * Looks up the stream item in the activity's channel list and, when it is found, selects that
 * index with false. Mode 0 first sets AppState.lockedKey to "c:" plus the item id, for example
 * "c:42".
 */
package app.ui;

import com.pelmefen.app.PlayerActivity;

public final class PlayerItemTask implements Runnable {
    public final int mode;
    public final PlayerActivity activity;
    public final StreamItem item;

    public PlayerItemTask(PlayerActivity activity, StreamItem item, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                PlayerActivity activity = this.activity;
                StreamItem item = this.item;
                activity.getClass();
                AppState.lockedKey = "c:" + item.id;
                int index = activity.channels.indexOf(item);
                // indexOf matches with equals. An item that is not in the current channel list
                // yields -1, and nothing is selected, although lockedKey has already been changed
                // by then.
                if (index < 0) {
                    return;
                }
                activity.selectChannel(index, false);
                return;
            }
            default: {
                PlayerActivity activity = this.activity;
                // This mode closes the guide first, then selects the same way, and it leaves
                // lockedKey alone.
                activity.hideGuide();
                int index = activity.channels.indexOf(this.item);
                if (index < 0) {
                    return;
                }
                activity.selectChannel(index, false);
            }
        }
    }
}
