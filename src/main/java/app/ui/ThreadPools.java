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
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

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
    public static final ThreadLocal<CancellableTasks> currentCall = new ThreadLocal<>();

    /** The timeout-trimmed clients used for cancellable calls, keyed by the original client. */
    public static final IdentityHashMap<OkHttpClient, OkHttpClient> clientCache =
            new IdentityHashMap<>();

    /** Runs a request. Without a task attached the plain client is used; otherwise a copy
     *  with shorter timeouts runs it and the call is registered so the task can cancel it. */
    public static Response executeCall(OkHttpClient client, Request request) throws IOException, KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        CancellableTasks task = currentCall.get();
        if (task == null) return client.newCall(request).execute();
        // A task cancelled before the call is built fails at once, without creating a call.
        if (task.cancelled) throw new IOException("Canceled");
        OkHttpClient trimmed;
        // IdentityHashMap is not synchronized, so every access goes through the class lock.
        // Entries are never removed: one trimmed copy per client instance.
        synchronized (ThreadPools.class) {
            // Key by the original client: one trimmed copy per client, however many workers.
            trimmed = clientCache.get(client);
            if (trimmed == null) {
                OkHttpClient.Builder builder = client.newBuilder();
                // 8, 10 and 12 second limits.
                builder.connectTimeout(8L, TimeUnit.SECONDS);
                builder.readTimeout(10L, TimeUnit.SECONDS);
                builder.callTimeout(12L, TimeUnit.SECONDS);
                trimmed = builder.build();
                clientCache.put(client, trimmed);
            }
        }
        Call call = trimmed.newCall(request);
        // cancelled is read again under the task's lock. A task cancelled since the first check
        // never gets the call added; call.cancel() runs instead.
        synchronized (task) {
            if (task.cancelled) call.cancel();
            else task.calls.add(call);
        }
        return call.execute();
    }
}
