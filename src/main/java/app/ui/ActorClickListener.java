/*
 * Handles three actor-screen clicks, chosen by mode: 0 closes the screen, 1 shows the photo credit
 * as a toast when there is one, and any other mode opens a dialog with the full biography. The
 * dialog text is built in a fixed order: biography, known-for titles, source attribution, then
 * photo credit, under the actor's display name as title.
 */
package app.ui;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmefen.app.ActorActivity;

import java.util.Iterator;

public final class ActorClickListener implements View.OnClickListener {

    public final int mode;
    public final ActorActivity activity;

    public ActorClickListener(ActorActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ActorActivity actorActivity = this.activity;
        switch (this.mode) {
            case 0:
                actorActivity.finish();
                return;
            case 1:
                if (actorActivity.photoCredit != null) {
                    actorActivity.showToast("Photo: " + actorActivity.photoCredit);
                }
                return;
            default:
                actorActivity.getClass();
                // The ScrollView lets a long biography scroll inside the dialog instead of being
                // cut off.
                ScrollView scrollView = new ScrollView(actorActivity);
                TextView bio = UiUtils.createTextView(actorActivity, actorActivity.biography, 15.0f, -285212673, false);
                bio.setLineSpacing(0.0f, 1.2f);
                bio.setPadding(UiUtils.dpToPx(actorActivity, 22.0f), UiUtils.dpToPx(actorActivity, 12.0f), UiUtils.dpToPx(actorActivity, 22.0f), UiUtils.dpToPx(actorActivity, 8.0f));
                scrollView.addView(bio);
                // The known-for block is skipped entirely when the list is null.
                if (actorActivity.knownForTitles != null) {
                    StringBuilder knownFor = new StringBuilder("\n\nKnown for: ");
                    StringBuilder joined = new StringBuilder();
                    // Titles are joined with a middle dot, so [A, B, C] gives "Known for: A · B ·
                    // C".
                    Iterator iterator = actorActivity.knownForTitles.iterator();
                    while (iterator.hasNext()) {
                        joined.append((CharSequence) iterator.next());
                        if (iterator.hasNext()) {
                            joined.append(" \u00b7 ");
                        }
                    }
                    knownFor.append(joined.toString());
                    bio.append(knownFor.toString());
                }
                // A "TMDB" source gets the TMDB notice; any other source is credited to Wikipedia
                // under CC BY-SA 4.0, with biographySource in parentheses when it is set.
                bio.append("TMDB".equals(actorActivity.dataSource) ? "\n\nSource: TMDB. This product uses the TMDB API but is not endorsed or certified by TMDB." : "\n\nSource: Wikipedia" + (actorActivity.biographySource != null ? " (" + actorActivity.biographySource + ")" : "") + ", CC BY-SA 4.0.");
                // The credit is appended after the source line.
                if (actorActivity.photoCredit != null) {
                    bio.append("\nPhoto: " + actorActivity.photoCredit + ".");
                }
                actorActivity.createDialogBuilder().setTitle(actorActivity.displayName).setView(scrollView).setPositiveButton("Close", null).show();
                return;
        }
    }

}
