package app.ui;

import android.view.View;
import android.widget.TextView;

import com.pelmefen.app.ActorActivity;

import java.util.ArrayList;
import java.util.List;

public final class ActorUpdateRunnable implements Runnable {
    public final ActorActivity activity;
    public final int idx;
    public final boolean popuated;
    public final List pg, ng;
    public final TextView cnt;

    public ActorUpdateRunnable(ActorActivity activity, int idx, boolean popuated, ArrayList pg, ArrayList ng, TextView cnt) {
        this.activity = activity;
        this.idx = idx;
        this.popuated = popuated;
        this.pg = pg;
        this.ng = ng;
        this.cnt = cnt;
    }

    @Override
    public final void run() {
        // Ignore results of a stale request and partial results that add nothing new.
        if (!activity.destroyed && idx == activity.requestCounter
                && (popuated || pg.size() > activity.extraMatches.size())) {
            activity.playlistMatches.clear();
            activity.seriesMatches.clear();
            activity.movieMatches.clear();
            activity.otherMatches.clear();
            activity.extraMatches.clear();
            activity.extraMatches.addAll(pg);
            for (CategoryGroup g : (List<CategoryGroup>) pg) {
                activity.playlistMatches.add(g.source);
                activity.seriesMatches.add(g.count);
                activity.movieMatches.add(g.label);
                activity.otherMatches.add(g.items.size());
            }
            activity.filmographyList.getAdapter().notifyDataSetChanged();
            activity.titleCountView.setText("\u00b7 " + pg.size() + (pg.size() == 1 ? " title" : " titles"));
            if (popuated) activity.playlistLoaded = true;
            if (ng.isEmpty()) {
                if (popuated) activity.updateStatus();
            } else {
                activity.filmographyList.setVisibility(View.VISIBLE);
                cnt.setVisibility(View.GONE);
                if (!activity.isBusy && !activity.getWindow().getDecorView().isInTouchMode()) {
                    activity.isBusy = true;
                    activity.filmographyList.post(new ActorBioRunnable(activity, 2));
                }
            }
        }
    }
}
