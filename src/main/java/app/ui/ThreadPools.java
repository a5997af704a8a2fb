package app.ui;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.IdentityHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Core size equals max size and the queues are unbounded, so each pool holds at most 8 or 6
 * threads and extra work waits. Idle threads exit after 30 s.
 */
public abstract class ThreadPools {
    /** Pool for list fetches. */
    public static final ThreadPoolExecutor listExecutor = new ThreadPoolExecutor(
            8, 8, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
            new NamedThreadFactory("lumen-list", new AtomicInteger()));
    static { listExecutor.allowCoreThreadTimeOut(true); }

    /** Pool for lookups. Named so a thread dump shows which pool holds what. */
    public static final ThreadPoolExecutor lookupExecutor = new ThreadPoolExecutor(
            6, 6, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
            new NamedThreadFactory("lumen-lookup", new AtomicInteger()));
    static { lookupExecutor.allowCoreThreadTimeOut(true); }

    /** The cancellable task the current thread works for, if any. */
    public static final ThreadLocal<CancellableTask> currentCall = new ThreadLocal<>();

    /** The timeout-trimmed clients used for cancellable calls, keyed by the original client. */
    public static final IdentityHashMap<H1.t_2, H1.t_2> clientCache =
            new IdentityHashMap<>();

    /** Runs a request. Without a task attached the plain client is used; otherwise a copy
     *  with shorter timeouts runs it and the call is registered so the task can cancel it. */
    public static H1.y_2 executeCall(H1.t_2 c, H1.w_2 r) throws IOException, KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        CancellableTask t = currentCall.get();
        if (t == null) return new L1.i_2(c, r).d();
        // A task cancelled before the call is built fails at once, without creating a call.
        if (t.cancelled) throw new IOException("Canceled");
        H1.t_2 trimmed;
        // IdentityHashMap is not synchronized, so every access goes through the class lock.
        // Entries are never removed: one trimmed copy per client instance.
        synchronized (ThreadPools.class) {
            // Key by the original client: one trimmed copy per client, however many workers.
            trimmed = clientCache.get(c);
            if (trimmed == null) {
                H1.s_2 builder = c.a();
                // 8, 10 and 12 second limits.
                builder.x = I1.b_2.b(8L, TimeUnit.SECONDS);
                builder.y = I1.b_2.b(10L, TimeUnit.SECONDS);
                builder.w = I1.b_2.b(12L, TimeUnit.SECONDS);
                trimmed = new H1.t_2(builder);
                clientCache.put(c, trimmed);
            }
        }
        L1.i_2 call = new L1.i_2(trimmed, r);
        // cancelled is read again under the task's lock. A task cancelled since the first check
        // never gets the call added; call.c() runs instead.
        synchronized (t) {
            if (t.cancelled) call.c();
            else t.calls.add(call);
        }
        return call.d();
    }
}
