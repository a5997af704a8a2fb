/*
 * Applies one batch of actor-search results to the activity's filmography list, on the thread it
 * is posted to. A batch carries its request number, whether it is final, the title groups and the
 * raw results. A run clears and refills the activity's parallel match lists from the groups, then
 * refreshes the adapter and the title count. It then either shows the list or, for a complete
 * batch with no results, asks the activity to update its status.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.pelmefen.app.ActorActivity;

import java.util.ArrayList;
import java.util.List;

public final class ActorUpdateRunnable implements Runnable {
    public final ActorActivity activity;
    public final int requestId;
    public final boolean complete;
    public final List groups, results;
    public final TextView statusView;

    public ActorUpdateRunnable(ActorActivity activity, int requestId, boolean complete, ArrayList groups, ArrayList results, TextView statusView) {
        this.activity = activity;
        this.requestId = requestId;
        this.complete = complete;
        this.groups = groups;
        this.results = results;
        this.statusView = statusView;
    }

    @Override
    public final void run() {
        // Ignore results of a stale request and partial results that add nothing new.
        if (!activity.destroyed && requestId == activity.requestCounter
                && (complete || groups.size() > activity.matchGroups.size())) {
            // The five match lists are cleared together and refilled in one loop, so index i
            // refers to the same group in each list.
            activity.matchItems.clear();
            activity.matchKinds.clear();
            activity.matchTitles.clear();
            activity.matchCounts.clear();
            activity.matchGroups.clear();
            activity.matchGroups.addAll(groups);
            for (TitleGroup g : (List<TitleGroup>) groups) {
                activity.matchItems.add(g.source);
                activity.matchKinds.add(g.kind);
                activity.matchTitles.add(g.title);
                activity.matchCounts.add(g.items.size());
            }
            activity.filmographyList.getAdapter().notifyDataSetChanged();
            // For example, 1 group shows "· 1 title" and 3 groups show "· 3 titles".
            activity.titleCountView.setText("\u00b7 " + groups.size() + (groups.size() == 1 ? " title" : " titles"));
            if (complete) activity.playlistLoaded = true;
            if (results.isEmpty()) {
                if (complete) activity.updateStatus();
            } else {
                activity.filmographyList.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.GONE);
                // This runs only when no task is pending and the window is not in touch mode.
                // isBusy is set before posting, so later batches skip this step until something
                // clears the flag.
                if (!activity.isBusy && !activity.getWindow().getDecorView().isInTouchMode()) {
                    activity.isBusy = true;
                    activity.filmographyList.post(new ActorBioRunnable(activity, 2));
                }
            }
        }
    }
}
