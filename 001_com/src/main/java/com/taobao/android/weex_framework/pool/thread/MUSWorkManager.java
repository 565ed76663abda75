/*
 * Spreads work over a small pool of lazily created looper threads, one per slot, and keeps a usage
 * count for each slot. acquireThread takes the least-counted slot and raises its count.
 * releaseThread lowers the count of the thread's slot id. ensureThread creates a slot's thread on
 * first use.
 */
package com.taobao.android.weex_framework.pool.thread;

import androidx.annotation.MainThread;

import java.util.concurrent.atomic.AtomicInteger;

@MainThread
public class MUSWorkManager {
    private static final int MAX_THREAD_COUNT = 4;
    private static final String THREAD_NAME = "Weex_";
    final private HandlerThreadEx[] threads;
    final private AtomicInteger[] threadPayload;

    public MUSWorkManager() {
        int cpus = Runtime.getRuntime().availableProcessors();
        // The CPU count is clamped to 1..4: eight cores give four slots, two cores give two.
        int threadCount = cpus > MAX_THREAD_COUNT ? MAX_THREAD_COUNT : cpus;
        threadCount = threadCount < 1 ? 1 : threadCount;
        threads = new HandlerThreadEx[threadCount];
        threadPayload = new AtomicInteger[threadCount];
        for (int i = 0; i < threadCount; i++) {
            threadPayload[i] = new AtomicInteger(0);
        }
    }

    public HandlerThreadEx acquireThread() {
        int min_index = 0;
        int min_payload_sum = threadPayload[0].get();
        int value = 0;
        // Strict less-than keeps ties on the lowest index: counts [2, 1, 1] pick slot 1.
        for (int i = 1, size = threadPayload.length; i < size; i++) {
            value = threadPayload[i].get();
            if (value < min_payload_sum) {
                min_payload_sum = value;
                min_index = i;
            }
        }

        threadPayload[min_index].incrementAndGet();
        return ensureThread(min_index);
    }

    public HandlerThreadEx acquireGlobalSingleThread() {
        threadPayload[0].incrementAndGet();
        return ensureThread(0);
    }

    public void releaseThread(HandlerThreadEx thread) {
        int threadId = thread.getThreadId();
        // Ids outside the pool leave every count unchanged.
        if (threadId >= 0 && threadId < threadPayload.length) {
            threadPayload[threadId].decrementAndGet();
        }
    }

    public HandlerThreadEx ensureThread(int threadId) {
        if (threadId >= threadPayload.length) {
            // Larger ids wrap around: with four slots, id 6 maps to slot 2.
            threadId = threadId % threadPayload.length;
        }
        HandlerThreadEx thread;
        // Each slot's counter doubles as its lock, so different slots can create threads in
        // parallel while no slot gets two threads.
        synchronized (threadPayload[threadId]) {
            thread = threads[threadId];
            if (thread == null) {
                threads[threadId] = thread = new HandlerThreadEx(THREAD_NAME + threadId);
                thread.setThreadId(threadId);
            }
        }
        return thread;
    }

    public void preInitThread(){
        for (int i = 0; i < threads.length; i++) {
            ensureThread(i);
        }
    }

    /**
     * The pool is built when getInstance first touches this holder.
     */
    public static final class Holder {
        private static final MUSWorkManager INSTANCE = new MUSWorkManager();

        private Holder() {
        }
    }

    @MainThread
    public static MUSWorkManager getInstance() {
        return Holder.INSTANCE;
    }
}
