/*
 * Runs one of five actor-screen steps, chosen by mode: render the person, set the More button's
 * visibility, focus the first filmography item, load the person, or, for any other mode, set
 * hasFallback and render again.
 */
package app.ui;

import android.text.Layout;
import android.view.View;

import com.pelmefen.app.ActorActivity;

public final class ActorBioRunnable implements Runnable {

    public final int mode;
    public final ActorActivity activity;

    public ActorBioRunnable(ActorActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        ActorActivity actorActivity = this.activity;
        switch (this.mode) {
            case 0:
                actorActivity.renderPerson();
                return;
            case 1:
                Layout layout = actorActivity.bioView.getLayout();
                // Truncation is read from the ellipsis count of the last laid-out line; with no
                // layout yet, the text counts as not truncated.
                boolean truncated = layout != null && layout.getLineCount() > 0 && layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
                // "More" shows for truncated text or more than 4
                // known-for titles.
                actorActivity.moreButton.setVisibility(truncated || ((actorActivity.knownForTitles != null) && (actorActivity.knownForTitles.size() > 4)) ? View.VISIBLE : View.GONE);
                return;
            case 2:
                AppState.focusPosition(actorActivity.filmographyList, 0);
                return;
            case 3:
                actorActivity.loadPerson();
                return;
            default:
                // The flag is set first, so it is already true when renderPerson runs.
                actorActivity.hasFallback = true;
                actorActivity.renderPerson();
                return;
        }
    }
}
