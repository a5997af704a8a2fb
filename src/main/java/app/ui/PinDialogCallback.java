/*
 * Callback run after a PIN dialog: for every kind it stores "c:" plus the channel id in
 * AppState.lockedKey, then runs the stored action.
 */
package app.ui;

public final class PinDialogCallback implements Runnable {
  public final int kind;
  public final StreamItem channel;
  public final Runnable action;

  public PinDialogCallback(StreamItem channel, Runnable action, int kind) {
    this.kind = kind;
    this.channel = channel;
    this.action = action;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0:
        StreamItem c = this.channel;
        Runnable action = this.action;
        // The key is set before action runs, so the action already sees it; for id 42 it is
        // "c:42".
        AppState.lockedKey = "c:" + c.id;
        action.run();
        break;
      case 1:
        StreamItem c2 = this.channel;
        Runnable action2 = this.action;
        AppState.lockedKey = "c:" + c2.id;
        action2.run();
        break;
      default:
        StreamItem c3 = this.channel;
        Runnable action3 = this.action;
        AppState.lockedKey = "c:" + c3.id;
        action3.run();
        break;
    }
  }
}
