package app.ui;

import android.view.View;

import app.dispatch.DispatchTask;

/**
 * Runs the dialog's task from a button whose own click would otherwise close the dialog
 * (RetryButtonShowListener), so the task decides when it closes.
 */
public final class RetryClickListener implements View.OnClickListener {
    public final DispatchTask task;
    public final int mode;

    public RetryClickListener(DispatchTask task, int mode) {
        this.task = task;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        task.run();
    }
}
