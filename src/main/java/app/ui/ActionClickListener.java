/*
 * Turns a tap on a cast row of a DetailActivity into the launch of an ActorActivity, passing the
 * actor's name, English name, photo URL, credit, adult flag, kind and show id as intent extras.
 * The constructor stores four untyped fields and a mode, and onClick casts them to the types that
 * mode expects. Only mode 0 has a branch, so any other mode does nothing on click.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmefen.app.ActorActivity;
import com.pelmefen.app.DetailActivity;
import com.pelmefen.app.R;

/**
 * The fields' types depend on mode: 0 opens the actor page from a cast row. A mismatched
 * combination throws ClassCastException on click.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final Object payload;
    public final Object anchor;
    public final Object extra;
    public ActionClickListener(Object target, Object payload, Object anchor, Object extra, int mode) {
        this.mode = mode;
        this.target = target; this.payload = payload; this.anchor = anchor; this.extra = extra;
    }

    @Override public void onClick(View v) {
        final Object target = this.target, payload = this.payload, anchor = this.anchor, extra = this.extra;
        switch (mode) {
            case 0: {
                DetailActivity activity = (DetailActivity) target;
                String[] actorInfo = (String[]) payload;
                String actor = actorInfo[0];
                LinearLayout row = (LinearLayout) anchor;
                // The English name comes from the row's tag under the ikon key, and the credit
                // comes from the row's plain tag; both must be Strings.
                String englishName = (String) row.getTag(R.id.ikon);
                String photo = actorInfo[1];
                // Without a photo URL, fall back to the one stored on the image view.
                if (photo == null) photo = (String) ((ImageView) extra).getTag();
                String credit = (String) row.getTag();

                // The flag is true when the shown item is null, sits in a locked or adult
                // category, or has a name matching the catalog's adult pattern.
                boolean adult = activity.catalog.isHiddenAdult(activity.item);
                activity.startActivity(
                        new Intent(activity, ActorActivity.class)
                                .putExtra("name", actor)
                                .putExtra("en", englishName)
                                .putExtra("photo", photo)
                                .putExtra("credit", credit)
                                .putExtra("adult", adult)
                                .putExtra("kind", activity.kind)
                                .putExtra("sid", activity.showId));
                break;
            }
        }
    }
}
