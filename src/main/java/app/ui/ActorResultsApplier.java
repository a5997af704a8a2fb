/*
 * Feeds the results of one playlist search into the actor screen. Each match is loaded into the
 * shared slots, names, ids and seen collections, and the screen is then asked to group what has
 * built up so far. The generation fixes which request this object belongs to.
 */
package app.ui;

import com.pelmefen.app.ActorActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ActorResultsApplier {
    public final ActorActivity activity;
    public final int generation;
    public final StreamCatalog[] slots;
    public final List names, ids;
    public final Set seen;
    public final List extras;

    public ActorResultsApplier(ActorActivity activity, int generation, StreamCatalog[] slots,
            ArrayList names, ArrayList ids, HashSet seen, List extras) {
        this.activity = activity;
        this.generation = generation;
        this.slots = slots;
        this.names = names;
        this.ids = ids;
        this.seen = seen;
        this.extras = extras;
    }

    public final void applyResults(ArrayList<long[]> matches, boolean complete) {
        ActorActivity activity = this.activity;
        int generation = this.generation;
        StreamCatalog[] slots = this.slots;
        List names = this.names;
        List ids = this.ids;
        Set seen = this.seen;
        List extras = this.extras;
        // Stale results are dropped. If the screen is gone, or a newer request has moved
        // requestCounter past this generation, nothing is applied.
        if (activity.destroyed || generation != activity.requestCounter) return;
        for (long[] match : matches)
            activity.loadPlaylistMatch((int) match[0], match[1], slots, names, ids, seen);
        // The names and ids lists are copied here, so later appends to the shared lists do not
        // change what this call hands over.
        activity.groupPlaylistResults(generation, new ArrayList<>(names), new ArrayList<>(ids),
                 extras, complete);
    }
}
