/*
 * Tells whether a request numbered `key` is stale. It is stale once the activity is destroyed or
 * once a newer request has changed the activity's request counter.
 */
package app.ui;

import com.pelmefen.app.ActorActivity;

import java.util.function.BooleanSupplier;

public final class ActorStaleCheck implements BooleanSupplier {
    public final ActorActivity activity;
    public final int key;

    public ActorStaleCheck(ActorActivity activity, int key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public final boolean getAsBoolean() {
        return activity.destroyed || key != activity.requestCounter;
    }
}
