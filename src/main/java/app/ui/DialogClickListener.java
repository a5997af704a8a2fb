/*
 * Dispatches a dialog button press by action code, casting the stored target to the type that code
 * expects. Code 0 expects a DetailActivity, 1 a HomeActivity, 2 a Runnable, 3 an IntConsumer, and
 * any other code a SecureBaseActivity. A target that does not match its code fails with a
 * ClassCastException when clicked.
 */
package app.ui;

import java.util.function.IntConsumer;

import com.pelmefen.app.DetailActivity;
import com.pelmefen.app.HomeActivity;
import com.pelmefen.app.SecureBaseActivity;
import com.pelmefen.app.SettingsActivity;

public final class DialogClickListener implements android.content.DialogInterface.OnClickListener {
    public final Object target;
    public final int action;

    public DialogClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        Object target = this.target;
        switch (action) {
            case 0:
                ((DetailActivity) target).playEpisode(false);
                return;
            case 1:
                ((HomeActivity) target).finishAffinity();
                return;
            case 2:
                ((Runnable) target).run();
                return;
            case 3:
                // The dialog is dismissed before which is handed on, so the consumer can open a
                // new dialog after this one is gone.
                dialog.dismiss();
                ((IntConsumer) target).accept(which);
                return;
            default:
                Object[][] settingsItems = SettingsActivity.SETTINGS_ITEMS;
                SecureBaseActivity activity = (SecureBaseActivity) target;
                // Every code other than 0 to 3 opens the activation screen.
                activity.startActivity(new android.content.Intent(activity, com.pelmefen.app.ActivationActivity.class));
                return;
        }
    }
}
