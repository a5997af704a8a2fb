package app.ui;

import android.view.View;

import com.pelmefen.app.StartActivity;
import com.pelmefen.app.TermsActivity;

/**
 * Each variant is a different button on the terms screen; unknown variants close all activities in
 * the task.
 */
public final class TermsClickListener implements View.OnClickListener {

    public final int variant;
    public final TermsActivity activity;

    public TermsClickListener(TermsActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        TermsActivity act = this.activity;
        switch (variant) {
            case 0:
                int none = TermsActivity.NONE;
                // apply() updates the in-memory preferences at once, so the routing step already
                // sees the new layout.
                act.prefs.edit().putString("layout", "tv").apply();
                StartActivity.routeToNextScreen(act);
                break;
            case 1:
                int none2 = TermsActivity.NONE;
                act.prefs.edit().putString("layout", "mobile").apply();
                StartActivity.routeToNextScreen(act);
                break;
            case 2:
                int none3 = TermsActivity.NONE;
                act.finish();
                break;
            case 3:
                int none4 = TermsActivity.NONE;
                // Acceptance is stored before the usage choice is shown.
                act.prefs.edit().putBoolean("terms", true).apply();
                act.showUsageChoice();
                break;
            default:
                int none5 = TermsActivity.NONE;
                act.finishAffinity();
                break;
        }
    }
}
