package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmefen.app.ActorActivity;
import com.pelmefen.app.DetailActivity;
import com.pelmefen.app.R;

/**
 * The fields' types depend on mode: 0 opens the actor page from a cast row, and any other mode
 * applies the chosen track. A mismatched combination throws ClassCastException on click.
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
                DetailActivity a = (DetailActivity) target;
                String[] p = (String[]) payload;
                String actor = p[0];
                LinearLayout row = (LinearLayout) anchor;
                // The English name is stored on the row under the R.id.ikon tag key; the credit is
                // the row's plain tag.
                String en = (String) row.getTag(R.id.ikon);
                String photo = p[1];
                // Without a photo URL, fall back to the one stored on the image view.
                if (photo == null) photo = (String) ((ImageView) extra).getTag();
                String credit = (String) row.getTag();

                // The actor page gets the adult flag of the item currently shown, not of the
                // actor.
                boolean hidden = a.catalog.isHiddenAdult(a.item);
                a.startActivity(
                        new Intent(a, ActorActivity.class)
                                .putExtra("name", actor)
                                .putExtra("en", en)
                                .putExtra("photo", photo)
                                .putExtra("credit", credit)
                                .putExtra("adult", hidden)
                                .putExtra("kind", a.kind)
                                .putExtra("sid", a.streamId));
                break;
            }
            default: {
                y0.n_2 adapter = (y0.n_2) target;
                J0.a_2 player = (J0.a_2) (s.Q_2) payload;

                // When c(29) is false nothing is applied and the dialog stays open.
                if (player.c(29)) {
                    y.D_2 controller = (y.D_2) player;
                    L.j_2 params = controller.J();

                    L.i_2 builder = new L.i_2(params);

                    y0.m_2 track = (y0.m_2) extra;
                    e1.a0_2 indices = e1.I_2.n(track.b);
                    s.X_2 group = (s.X_2) anchor;
                    builder.h(new s.Y_2(group, indices));
                    builder.k(track.a.b.c, false);

                    // Parameters are applied before the adapter is updated and the dialog is
                    // dismissed.
                    controller.Z(builder.e());

                    adapter.j(track.c);
                    adapter.e.k.dismiss();
                }
                break;
            }
        }
    }
}
