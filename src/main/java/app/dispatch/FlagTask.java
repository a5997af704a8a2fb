/*
 * Sets the player wrapper's flag to the value captured at construction. It sends event 23 to the
 * wrapper's listeners only when the value actually changes, so repeated runs with the same value
 * send nothing.
 */
package app.dispatch;

import app.player.ExoPlayerWrapper;
import app.player.PlayerEventFlag;
import app.util.MediaUtil;

public final class FlagTask implements Runnable {

  public final EventPoster owner;
  public final boolean enabled;

  public FlagTask(EventPoster owner, boolean enabled) {
    this.owner = owner;
    this.enabled = enabled;
  }

  @Override
  public final void run() {
    EventPoster eventPoster = this.owner;
    int apiLevel = MediaUtil.apiLevel;
    ExoPlayerWrapper exoPlayerWrapper = eventPoster.player.wrapper;
    if (exoPlayerWrapper.flagEnabled != this.enabled) {
      exoPlayerWrapper.flagEnabled = this.enabled;
      PlayerEventFlag playerEventFlag = new PlayerEventFlag(1, this.enabled);
      exoPlayerWrapper.listeners.sendEvent(23, playerEventFlag);
    }
  }
}
