/*
 * Wraps a Runnable as a click listener. Every mode runs it the same way, once per click.
 */
package app.ui;

import android.view.View;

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
                runnable.run();
        }
    }
}
