/*
 * Fetches one channel's schedule in two passes of the same class. A mode 0 instance reads the
 * schedule from EpgCache for the guide's start time, then posts a mode 1 instance carrying the
 * list back to the guide, which stores it and redraws. The constructor used sets the mode.
 * generation and channel let the second pass decide whether the result still applies.
 */
package app.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a channel's EPG programs off the UI thread (mode 0) and hands the
 * result to the guide view on its thread (mode 1).
 */
public final class ProgramLoader implements Runnable {
    public final int mode;
    public final ProgramGuideView owner;
    public final long channelId;
    public final int generation;
    public final StreamItem channel;
    public final Object payload;

    public ProgramLoader(ProgramGuideView guide, long id, int gen, StreamItem item, List programs) {
        mode = 1;
        owner = guide;
        channelId = id;
        generation = gen;
        channel = item;
        payload = programs;
        }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                Context context = (Context)payload;
                List programs;
                try {
                    // Any failure yields an empty list, so the second pass still runs and clears
                    // the pending entry.
                    programs = EpgCache.getSchedule(context, owner.startTime, channelId);
                } catch (Exception ignored) {
                    programs = new ArrayList();
                }
                owner.post(new ProgramLoader(owner, channelId, generation, channel, programs));
                return;
            default:
                // The pending mark is cleared before the check, so a dropped result doesn't leave
                // the channel marked as loading.
                owner.pendingPrograms.remove(channelId);
                // drop results for rows that are no longer shown
                if (generation == owner.generation || owner.channels.contains(channel)) {
                    owner.programsByChannel.put(channelId, (List)payload);
                    owner.invalidate();
                }
        }
    }

    public ProgramLoader(ProgramGuideView guide, Context context, long id, int gen, StreamItem item) {
        mode = 0;
        owner = guide;
        payload = context;
        channelId = id;
        generation = gen;
        channel = item;
    }
}
