/*
 * Startup runs in two steps. Mode 0 calls LicenceSync.fetchConfig, ignoring any exception, and
 * then posts mode 1 through postToMain. Mode 1 chooses the next screen. A failed fetch still
 * reaches the routing step, which then depends only on what LicenceSync.isExpired reports.
 */
package app.ui;

import android.content.Intent;

import com.pelmefen.app.HomeActivity;
import com.pelmefen.app.LoadingActivity;
import com.pelmefen.app.StartActivity;

public final class HomeStartTask implements Runnable {
    public final int mode;
    public final HomeActivity activity;

    public HomeStartTask(HomeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        HomeActivity activity = this.activity;
        switch (this.mode) {
            case 0: {
                int noId = HomeActivity.NO_ID;
                activity.getClass();
                try {
                    LicenceSync.fetchConfig(activity);
                } catch (Exception e) {
                    // ignored
                }
                activity.postToMain(new HomeStartTask(activity, 1));
                return;
            }
            default: {
                int noId = HomeActivity.NO_ID;
                activity.getClass();
                // Only a licence that is not expired, together with an active id of 0 or more,
                // leads straight to LoadingActivity with that id as "pid". A negative id or an
                // expired licence falls through to StartActivity.routeToNextScreen.
                if (!LicenceSync.isExpired(activity)) {
                    long activeId = AppState.getActiveId(activity);
                    if (activeId >= 0) {
                        activity.startActivity(new Intent(activity, LoadingActivity.class).putExtra("pid", activeId));
                        return;
                    }
                }
                StartActivity.routeToNextScreen(activity);
            }
        }
    }
}
