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

    public CallableRunner(com.pelmefen.app.SecureBaseActivity secureBaseActivity, CancellableTask cancellableTask, Callable callable, AtomicBoolean atomicBoolean, BaseActivity baseActivity, Runnable runnable) {
        this.activity = secureBaseActivity;
        this.task = cancellableTask;
        this.callable = callable;
        this.flag = atomicBoolean;
        this.callback = baseActivity;
        this.onComplete = runnable;
    }

    @Override
    public final void run() {
        com.pelmefen.app.SecureBaseActivity secureBaseActivity = this.activity;
        CancellableTask cancellableTask = this.task;
        Callable callable = this.callable;
        AtomicBoolean atomicBoolean = this.flag;
        BaseActivity runnable = this.callback;
        Runnable completion = this.onComplete;
        // The task is visible through the thread local while the callable runs. It is removed in
        // finally, even if the call throws.
        ThreadLocal threadLocal = ThreadPools.currentTask;
        threadLocal.set(cancellableTask);
        Runnable result = null;
        Throwable error = null;
        try {
            result = (Runnable) callable.call();
        } catch (Throwable caught) {
            error = caught;
        } finally {
            threadLocal.remove();
        }
        // Success means nothing was thrown and the task was not cancelled. The caught error itself
        // is not passed on.
        secureBaseActivity.mainHandler.post(new GuardedRunnable(secureBaseActivity, atomicBoolean, (BaseActivity) runnable, cancellableTask,
                error == null && !cancellableTask.cancelled, result, completion));
    }
}
