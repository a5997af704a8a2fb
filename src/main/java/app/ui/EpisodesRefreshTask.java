/*
 * Runs one of two episode-screen steps, chosen by mode: mode 0 switches to the pending season if
 * it differs from the selected one, and any other mode focuses the first episode in the list.
 */
package app.ui;

import com.pelmefen.app.EpisodesActivity;

public final class EpisodesRefreshTask implements Runnable {

    public final int mode;
    public final EpisodesActivity activity;

    public EpisodesRefreshTask(EpisodesActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                EpisodesActivity episodesActivity = this.activity;
                String pendingSeason = episodesActivity.pendingSeason;
                // A null pending season, or one that is already selected, does nothing; otherwise
                // showSeason is called with false as its second argument.
                if (pendingSeason != null && !pendingSeason.equals(episodesActivity.selectedSeason)) {
                    episodesActivity.showSeason(episodesActivity.pendingSeason, false);
                    break;
                }
                break;
            default:
                AppState.focusPosition(this.activity.episodeList, 0);
                break;
        }
    }
}
