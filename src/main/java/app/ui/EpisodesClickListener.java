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
            default: { final EpisodesActivity activity = this.activity;
                  // Element [0] is the season key and [1] is its index as text. A non-numeric [1]
                  // makes parseInt throw.
                  final String[] saved = activity.savedPosition();
                  // With nothing saved, seasons must hold at least one entry.
                  if (saved == null) activity.openSeason(0, activity.seasons.get(0));
                  else activity.openSeason(Integer.parseInt(saved[1]), saved[0]);
                  break; }
        }
    }
}
