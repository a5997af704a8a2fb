package app.ui;

import android.content.DialogInterface;

import com.pelmefen.app.PlayerActivity;

import java.util.ArrayList;
import java.util.List;

public final class PlaybackQueueListener implements DialogInterface.OnClickListener {
    public final PlayerActivity activity;
    public final List options;
    public final int kind;

    public PlaybackQueueListener(PlayerActivity activity, ArrayList options, int kind) {
        this.activity = activity;
        this.options = options;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        PlayerActivity activity = this.activity;
        // Builds on the current value from queueHolder and writes the changed copy back with Z, so
        // fields not touched here keep their values.
        L.j_2 parameters = activity.queueHolder.J();
        parameters.getClass();
        L.i_2 builder = new L.i_2(parameters);
        Object[] option = (Object[]) options.get(i);
        // A null entry takes the k(3, true) branch. Other entries are {group, Integer index}
        // pairs, and a null index throws at getClass.
        if (option == null) {
            builder.k(3, true);
        } else {
            builder.k(kind, false);
            s.X_2 group = (s.X_2) option[0];
            Integer index = (Integer) option[1];
            index.getClass();
            e1.a0_2 indices = e1.I_2.n(index);
            builder.h(new s.Y_2(group, indices));
        }
        activity.queueHolder.Z(new L.j_2(builder));
    }
}
