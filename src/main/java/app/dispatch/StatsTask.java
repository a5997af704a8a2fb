/*
 * Sends one analytics event that carries an index and a start and end value. Kind 0 goes through
 * an EventPoster and reports event 1011 for the wrapper's reading state. Any other kind goes
 * through a StatsSource and reports event 1006 against the state found for the newest registry
 * entry.
 */
package app.dispatch;

import app.analytics.ExoPlayerHolder;
import app.analytics.PlayerState;
import app.analytics.PlayerStateEvent;
import app.collect.ListUtil;
import app.collect.PlayerRegistry;
import app.metrics.StatsEvent;
import app.queue.StatsHolder;
import app.source.Request;
import app.stats.StatsSource;
import app.util.MediaUtil;

public final class StatsTask implements Runnable {

  public final int kind;

  public final Object owner;
  public final long end;
  public final long start;
  public final int index;

  /**
   * Arguments come in the order owner, index, start, end, kind. Each value is stored as passed.
   */
  public StatsTask(Object owner, int index, long start, long end, int kind) {
    this.kind = kind;
    this.owner = owner;
    this.index = index;
    this.start = start;
    this.end = end;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0:
        EventPoster eventPoster = (EventPoster) this.owner;
        int apiLevel = MediaUtil.apiLevel;
        ExoPlayerHolder exoPlayerHolder = eventPoster.player.wrapper.analytics;
        PlayerState playerState = exoPlayerHolder.readingEventState();
        exoPlayerHolder.sendEvent(playerState, 1011, new PlayerStateEvent(playerState, this.index, this.start, this.end));
        break;
      default:
        ExoPlayerHolder holder = ((StatsSource) this.owner).analytics;
        StatsHolder statsHolder = holder.stats;
        // When the registry is empty, eventStateFor receives null instead of the last entry.
        PlayerState periodState = holder.eventStateFor(((PlayerRegistry) statsHolder.entries).isEmpty() ? null : (Request) ListUtil.last((PlayerRegistry) statsHolder.entries));
        holder.sendEvent(periodState, 1006, new StatsEvent(periodState, this.index, this.start, this.end));
        break;
    }
  }
}
