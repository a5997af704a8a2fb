package app.ui;

import android.view.View;

import com.pelmefen.app.SettingsActivity;

/**
 * Both modes run the wrapped action directly on every click. mode only changes which case is
 * taken.
 */
public final class RunnableClickListener implements View.OnClickListener {
    public final int mode;
    public final Runnable action;

    public RunnableClickListener(Runnable runnable, int mode) {
        this.mode = mode;
        this.action = runnable;
    }

    @Override
    public final void onClick(View view) {
        Runnable runnable = this.action;
        switch (mode) {
            case 0:
                runnable.run();
                return;
            default:
                Object[][] settingsItems = SettingsActivity.SETTINGS_ITEMS;
                runnable.run();
        }
    }
}
