package app.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a channel's EPG programs off the UI thread (mode 0) and hands the
 * result to the guide view on its thread (mode 1).
 */
public final class ProgramLoader implements Runnable {
    /**
     * 0 loads the schedule, 1 delivers it. The constructor taking a List always builds mode 1.
     */
    public final int mode;
    public final ProgramGuideView owner;
    public final long personId;
    public final int generation;
    public final StreamItem key;
    public final Object payload;

    public ProgramLoader(ProgramGuideView g, long c, int pos, StreamItem item, List output) {
        mode = 1;
        owner = g;
        personId = c;
        generation = pos;
        key = item;
        payload = output;
        }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                Context constants_ = (Context)payload;
                List base;
                try {
                    base = EpgCache.getSchedule(constants_, owner.startTime, personId);
                } catch (Exception ignored) {
                    // Any load failure becomes an empty list, so delivery still clears the pending
                    // entry.
                    base = new ArrayList();
                }
                // post() runs the delivery on the guide view's thread.
                owner.post(new ProgramLoader(owner, personId, generation, key, base));
                return;
            default:
                // This is removed before the row check, so a dropped result still lets the channel
                // be requested again.
                owner.pendingPrograms.remove(personId);
                // drop results for rows that are no longer shown
                if (generation == owner.generation || owner.channels.contains(key)) {
                    owner.programsByChannel.put(personId, (List)payload);
                    owner.invalidate();
                }
        }
    }

    public ProgramLoader(ProgramGuideView g, Context context, long c, int pos, StreamItem item) {
        mode = 0;
        owner = g;
        payload = context;
        personId = c;
        generation = pos;
        key = item;
    }
}
