/*
 * Runs a Callable and hands its outcome to the activity's main handler inside a GuardedRunnable.
 * While the call runs, its CancellableTask is published in ThreadPools.currentTask. The posted
 * runnable gets the callable's Runnable result, the activity, the flag, the callback, the task and
 * the completion action, along with a success flag.
 */
package app.ui;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CallableRunner implements Runnable {

    public final com.pelmefen.app.SecureBaseActivity activity;

    public final CancellableTask task;

    public final Callable callable;

    public final AtomicBoolean flag;

    public final BaseActivity callback;

    public final Runnable onComplete;

    public CallableRunner(com.pelmefen.app.SecureBaseActivity activity, CancellableTask task, Callable callable, AtomicBoolean flag, BaseActivity callback, Runnable onComplete) {
        this.activity = activity;
        this.task = task;
        this.callable = callable;
        this.flag = flag;
        this.callback = callback;
        this.onComplete = onComplete;
    }

    @Override
    public final void run() {
        com.pelmefen.app.SecureBaseActivity activity = this.activity;
        CancellableTask task = this.task;
        Callable callable = this.callable;
        AtomicBoolean flag = this.flag;
        BaseActivity callback = this.callback;
        Runnable completion = this.onComplete;
        ThreadLocal threadLocal = ThreadPools.currentTask;
        // The task is visible through the thread local only while the callable runs; the finally
        // block removes it so a reused thread keeps no stale task.
        threadLocal.set(task);
        Runnable result = null;
        Throwable error = null;
        try {
            // The cast to Runnable sits inside the try, so a callable returning another type
            // becomes the error instead of escaping run().
            result = (Runnable) callable.call();
        } catch (Throwable caught) {
            error = caught;
        } finally {
            threadLocal.remove();
        }
        // The success flag is false if the call threw or if the task was marked cancelled; a call
        // that returns normally after cancellation still posts false, with its result.
        activity.mainHandler.post(new GuardedRunnable(activity, flag, (BaseActivity) callback, task,
                error == null && !task.cancelled, result, completion));
    }
}
