/*
 * Runs stream-parsing callables on a shared pool of four named threads. Submissions queue on an
 * unbounded deque, so they are never rejected, only delayed.
 */
package com.alibaba.streamjson;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadExecutor {
    public static ThreadPoolExecutor streamExecutor;

    static {
        int nThreads = 4;
        streamExecutor  = new ThreadPoolExecutor(nThreads, nThreads,
                120, TimeUnit.SECONDS,
                new LinkedBlockingDeque<Runnable>(),
                new Factory("Stream-Json"));
        // Lets even the four core threads exit after 120 idle seconds.
        streamExecutor.allowCoreThreadTimeOut(true);
    }

    public static class Factory implements ThreadFactory {
        public String name;
        public AtomicInteger seq = new AtomicInteger(0);

        public Factory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Threads are named Stream-Json1, Stream-Json2 and so on, counting across the pool's
            // life.
            Thread thread = new Thread(r, name + seq.incrementAndGet());
            // 5 is Thread.NORM_PRIORITY.
            thread.setPriority(5);
            return thread;
        }
    }

    public static <T> Future<T> submit(Callable<T> callable) {
        return streamExecutor.submit(callable);
    }
}
