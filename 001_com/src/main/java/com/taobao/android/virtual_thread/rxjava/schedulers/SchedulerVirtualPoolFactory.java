/*
 * Hands out scheduled executors built from a caller's thread factory and, when purging is enabled,
 * runs one background task that periodically purges cancelled work from them. The static
 * initializer fixes the purge flag and period from system properties, then calls start. The shared
 * map links the two: create registers each new executor, and the purge task walks that map,
 * dropping executors that have shut down. shutdown stops the purge executor and empties the map,
 * and a later start can install a fresh one.
 */
package com.taobao.android.virtual_thread.rxjava.schedulers;

import com.taobao.android.virtual_thread.VirtualThreadFactory;
import com.taobao.android.virtual_thread.stub.StubExecutors;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class SchedulerVirtualPoolFactory {
    static final AtomicReference<ScheduledExecutorService> PURGE_THREAD = new AtomicReference<>();
    static final String PURGE_ENABLED_KEY = "rx2.purge-enabled";
    public static final boolean PURGE_ENABLED;
    static final String PURGE_PERIOD_SECONDS_KEY = "rx2.purge-period-seconds";
    public static final int PURGE_PERIOD_SECONDS;
    /**
     * Used as a concurrent set, each executor mapped to itself, so create and the purge task can
     * touch it at once.
     */
    static final Map<ScheduledExecutorService, Object> POOLS = new ConcurrentHashMap();

    private SchedulerVirtualPoolFactory() {
        throw new IllegalStateException("No instances!");
    }

    static {
        Hashtable<Object, Object> properties = System.getProperties();
        boolean isEnableVirtualThreadPurge = true;
        int virtualThreadPurgePeriodSeconds = 1;
        // Defaults are enabled with a one-second period; Boolean.getBoolean is true only for
        // "true" ignoring case, so any other value disables purging, and a non-integer period
        // falls back to 1.
        if (properties.containsKey(PURGE_ENABLED_KEY)) {
            isEnableVirtualThreadPurge = Boolean.getBoolean(PURGE_ENABLED_KEY);
            if (isEnableVirtualThreadPurge) {
                if (properties.containsKey(PURGE_PERIOD_SECONDS_KEY)) {
                    virtualThreadPurgePeriodSeconds = Integer.getInteger(PURGE_PERIOD_SECONDS_KEY, virtualThreadPurgePeriodSeconds);
                }
            }
        }
        PURGE_ENABLED = isEnableVirtualThreadPurge;
        PURGE_PERIOD_SECONDS = virtualThreadPurgePeriodSeconds;

        start();
    }

    public static void start() {
        if (!PURGE_ENABLED) {
            return;
        }
        // Returns if a live purge executor is installed; otherwise builds a candidate, and if
        // another thread wins the compareAndSet, discards it and retries.
        while (true) {
            AtomicReference<ScheduledExecutorService> purgeThreadAtomicRef = PURGE_THREAD;
            ScheduledExecutorService curr = purgeThreadAtomicRef.get();
            if (curr != null && !curr.isShutdown()) {
                return;
            }
            ScheduledExecutorService next = StubExecutors.newScheduledThreadPool(1, new RxVirtualThreadFactory("RxSchedulerPurge"));
            if (purgeThreadAtomicRef.compareAndSet(curr, next)) {
                Runnable purgeTask = new Runnable() {
                    public void run() {
                        try {
                            // Iterates a snapshot so removals don't disturb the loop; only
                            // ScheduledThreadPoolExecutor instances expose purge.
                            Iterator<ScheduledExecutorService> it = new ArrayList<>(SchedulerVirtualPoolFactory.POOLS.keySet()).iterator();
                            while (it.hasNext()) {
                                ScheduledExecutorService exec = it.next();
                                if (exec.isShutdown()) {
                                    SchedulerVirtualPoolFactory.POOLS.remove(exec);
                                } else {
                                    if (exec instanceof ScheduledThreadPoolExecutor) {
                                        ScheduledThreadPoolExecutor scheduledExec = (ScheduledThreadPoolExecutor)exec;
                                        scheduledExec.purge();
                                    }
                                }
                            }
                        } catch (Throwable ex) {
                            // Catching here keeps the periodic task alive, since an escaping
                            // exception would cancel later runs.
                            RxJavaPlugins.onError(ex);
                        }
                    }
                };

                int period = PURGE_PERIOD_SECONDS;

                // First run waits one period, so with the default of 1 it fires at 1s, 2s, 3s.
                next.scheduleAtFixedRate(purgeTask, period, period, TimeUnit.SECONDS);
                return;
            }
            next.shutdownNow();
        }
    }

    public static void shutdown() {
        ScheduledExecutorService next = PURGE_THREAD.get();
        // No executor exists when purging is disabled.
        if (next != null) {
            next.shutdownNow();
        }
        // Tracked executors are forgotten, not shut down.
        POOLS.clear();
    }

    public static ScheduledExecutorService create(VirtualThreadFactory threadFactory) {

        ScheduledExecutorService exec = StubExecutors.newScheduledThreadPool(1, threadFactory);

        // When purging is disabled nothing tracks the executor.
        if (PURGE_ENABLED) {
            POOLS.put(exec, exec);
        }

        return exec;
    }
}
