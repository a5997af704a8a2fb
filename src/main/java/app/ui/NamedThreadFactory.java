/*
 * Creates daemon threads one step below normal priority, named prefix-N, where N comes from a
 * counter the caller supplies.
 */
package app.ui;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    public final String namePrefix;
    public final AtomicInteger threadCount;

    public NamedThreadFactory(String prefix, AtomicInteger counter) {
        this.namePrefix = prefix;
        this.threadCount = counter;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // incrementAndGet makes the first name end in -1 and keeps numbers distinct among threads
        // sharing one counter.
        Thread thread = new Thread(runnable, this.namePrefix + "-" + this.threadCount.incrementAndGet());
        thread.setDaemon(true);
        thread.setPriority(Thread.NORM_PRIORITY - 1);
        return thread;
    }
}
