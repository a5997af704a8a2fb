/*
 * Posts player messages and sink configurations onto a handler as tasks that run later on that
 * handler's thread. When no handler is set, both methods do nothing.
 */
package app.dispatch;

import android.os.Handler;

import app.playlist.DispatchTask;
import app.media.SinkConfig;
import app.player.PlayerHost;
import app.player.PlayerMessage;

public final class EventPoster {

  public final Handler handler;
  public final PlayerHost player;

  public EventPoster(Handler handler, PlayerHost player) {
    this.handler = handler;
    this.player = player;
  }

  public void postEvent(PlayerMessage message) {
    synchronized (message) {}
    Handler handler = this.handler;
    if (handler != null) {
      handler.post(new MessageTask(this, message, 1));
    }
  }

  public void postResult(SinkConfig config) {
    Handler handler = this.handler;
    if (handler != null) {
      handler.post(new DispatchTask(this, config, 2));
    }
  }
}
