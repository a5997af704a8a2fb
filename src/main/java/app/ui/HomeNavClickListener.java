/*
 * Maps each home screen tile, identified by mode, to one destination activity that is started from
 * the home activity. Modes 0 to 5 open live, continue, VOD kind 1, VOD kind 2, search with the fav
 * flag, and recordings; any other mode opens playlists. The home activity is never finished here,
 * so it stays below the opened screen.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.pelmefen.app.ContinueActivity;
import com.pelmefen.app.HomeActivity;
import com.pelmefen.app.LiveActivity;
import com.pelmefen.app.PlaylistsActivity;
import com.pelmefen.app.RecordingsActivity;
import com.pelmefen.app.SearchActivity;
import com.pelmefen.app.VodActivity;

public final class HomeNavClickListener implements View.OnClickListener {
    public final int mode;
    public final HomeActivity context;

    public HomeNavClickListener(HomeActivity context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        HomeActivity context = this.context;
        switch (mode) {
            case 0: {
                context.getClass();
                context.startActivity(new Intent(context, LiveActivity.class).putExtra("kind", 0));
                return;
            }

            case 1: {
                context.getClass();
                context.startActivity(new Intent(context, ContinueActivity.class));
                return;
            }

            case 2: {
                context.getClass();
                // The same VodActivity class serves modes 2 and 3, and only the kind extra, 1 or
                // 2, tells them apart. LiveActivity receives kind 0.
                context.startActivity(new Intent(context, VodActivity.class).putExtra("kind", 1));
                return;
            }

            case 3: {
                context.getClass();
                context.startActivity(new Intent(context, VodActivity.class).putExtra("kind", 2));
                return;
            }

            case 4: {
                context.getClass();
                // The fav extra set to true is the only difference from an ordinary search launch.
                context.startActivity(new Intent(context, SearchActivity.class).putExtra("fav", true));
                return;
            }

            case 5: {
                context.getClass();
                context.startActivity(new Intent(context, RecordingsActivity.class));
                return;
            }

            default: {
                context.getClass();
                context.startActivity(new Intent(context, PlaylistsActivity.class));
            }
        }
    }
}
