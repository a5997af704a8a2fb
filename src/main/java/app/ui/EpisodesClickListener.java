package app.ui;

import android.view.View;

import com.pelmefen.app.EpisodesActivity;

public final class EpisodesClickListener implements View.OnClickListener {
    public final int mode;
    public final EpisodesActivity activity;

    public EpisodesClickListener(EpisodesActivity activity, int mode) {
        this.mode = mode; this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            // Mode 0 just closes the screen.
            case 0: { this.activity.finish();
                  break; }
            // Resume at the saved position, or open the first entry.
            default: { final EpisodesActivity base = this.activity;
                  // Element [0] is the season key and [1] is its index as text. A non-numeric [1]
                  // makes parseInt throw.
                  final String[] base2 = base.savedPosition();
                  // With nothing saved, seasons must hold at least one entry.
                  if (base2 == null) base.openSeason(0, base.seasons.get(0));
                  else base.openSeason(Integer.parseInt(base2[1]), base2[0]);
                  break; }
        }
    }
}
