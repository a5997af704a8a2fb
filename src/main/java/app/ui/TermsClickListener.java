/*
 * Handles the terms and setup buttons: variants 0 and 1 save the tv or mobile layout and continue,
 * 2 closes the screen, and 3 records acceptance before showing the usage choice. Any other value
 * closes every activity in the task.
 */
package app.ui;

import android.view.View;

import com.pelmefen.app.StartActivity;
import com.pelmefen.app.TermsActivity;

public final class TermsClickListener implements View.OnClickListener {

    public final int variant;
    public final TermsActivity activity;

    public TermsClickListener(TermsActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        TermsActivity activity = this.activity;
        switch (variant) {
            case 0:
                activity.prefs.edit().putString("layout", "tv").apply();
                StartActivity.routeToNextScreen(activity);
                break;
            case 1:
                activity.prefs.edit().putString("layout", "mobile").apply();
                StartActivity.routeToNextScreen(activity);
                break;
            case 2:
                activity.finish();
                break;
            case 3:
                activity.prefs.edit().putBoolean("terms", true).apply();
                activity.showUsageChoice();
                break;
            default:
                activity.finishAffinity();
                break;
        }
    }
}
