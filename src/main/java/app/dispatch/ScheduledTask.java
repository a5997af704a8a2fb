/*
 * Sends a player event through the analytics holder reached via an EventPoster owner. Kind 0 sends
 * event 1008 with tag 10, and any other kind sends event 1016 with tag 28. In both cases a fresh
 * PlayerState is created first and passed to the event and to send.
 */
package app.dispatch;

public final class ScheduledTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final String path;
    public final long firstValue;
    public final long secondValue;

    public ScheduledTask(Object owner, String path, long firstValue, long secondValue, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.path = path;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override
    public final void run() {
        Object owner = this.owner;
        int kind = this.kind;

        // The owner must be an EventPoster, or the cast throws on every run.
        EventPoster poster = (EventPoster) owner;
        poster.getClass();
        switch (kind) {
            case 0: {
                int level = util.Platform.level;
                analytics.ExoPlayerHolder playerHolder = poster.player.owner.holder;
                analytics.PlayerState playerState = playerHolder.newState();
                // The two long values go to PlayerEvent in reverse order, with secondValue before
                // firstValue.
                playerHolder.send(playerState, 1008, new player.PlayerEvent(playerState, this.path, this.secondValue, this.firstValue, 10));
                break;
            } default: {
                int level = util.Platform.level;
                analytics.ExoPlayerHolder playerHolder = poster.player.owner.holder;
                analytics.PlayerState playerState = playerHolder.newState();
                playerHolder.send(playerState, 1016, new player.PlayerEvent(playerState, this.path, this.secondValue, this.firstValue, 28));
                break;
            }
        }
    }
}
