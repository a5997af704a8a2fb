package app.ui;

import com.pelmefen.app.LiveActivity;
import com.pelmefen.app.VodActivity;

/**
 * Every kind does the same thing: it sets AppState.lockedKey to "c:" plus the channel id before
 * running the action. For example, id 42 gives "c:42".
 */
public final class PinDialogCallback implements Runnable {
  public final int kind;
  public final Channel2 channel;
  public final Runnable action;

  public PinDialogCallback(Channel2 c, Runnable action, int i) {
    this.kind = i;
    this.channel = c;
    this.action = action;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0:
        Channel2 c = this.channel;
        Runnable action = this.action;
        // Set before action.run() so the action already sees the key.
        AppState.lockedKey = "c:" + c.id;
        action.run();
        break;
      case 1:
        Channel2 c2 = this.channel;
        Runnable action2 = this.action;
        int none = LiveActivity.NO_CHANNEL_ID;
        AppState.lockedKey = "c:" + c2.id;
        action2.run();
        break;
      default:
        Channel2 c3 = this.channel;
        Runnable action3 = this.action;
        int none2 = VodActivity.NONE;
        AppState.lockedKey = "c:" + c3.id;
        action3.run();
        break;
    }
  }
}
