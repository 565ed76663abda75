/*
 * Process-wide holder for an Android Context, an app version string and a background executor. The
 * nested Holder class creates the single instance the first time instance() is called. The
 * executor is created lazily as a one-thread pool whose thread is named "sopatch". A caller may
 * install its own executor instead, and any default pool created before that is shut down. The
 * context and version setters use no locking or volatile field.
 */
package com.taobao.android.sopatch.common;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Global {
    private Context context;
    private volatile Executor executor;
    private String appVersion;

    private Global() {

    }

    public static class Holder {
        private static final Global INSTANCE = new Global();

        private Holder() {

        }
    }

    public static Global instance() {
        return Holder.INSTANCE;
    }

    public Context context() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String appVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Uses double-checked locking. Because the field is volatile, the unlocked first read sees a
     * fully built executor. The second check under the lock stops two racing threads from each
     * creating a pool.
     */
    public Executor executor() {
        if (executor == null) {
            synchronized (this) {
                if (executor == null) {
                    executor = new InnerExecutor();
                }
            }
        }
        return executor;
    }

    /**
     * A null argument is ignored, so the current executor stays. Only a default InnerExecutor is
     * shut down when it is replaced: its queued tasks still run, but it takes no new ones. An
     * executor supplied from outside is swapped out without being shut down.
     */
    public void setExecutor(Executor executor) {
        if (executor == null) {
            return;
        }
        synchronized (this) {
            Executor oldExecutor = this.executor;
            if (oldExecutor != null && oldExecutor instanceof InnerExecutor) {
                ((InnerExecutor) oldExecutor).shutdown();
            }
            this.executor = executor;
        }
    }

    public static class InnerExecutor implements Executor {
        /**
         * With core size 0, max size 1 and an unbounded queue, at most one worker thread exists,
         * so tasks run one at a time in submission order. A keep-alive of 0 lets the idle worker
         * exit as soon as the queue is empty.
         */
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(
                0,
                1,
                0L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "sopatch");
                    }
                });

        private InnerExecutor() {

        }

        @Override
        public void execute(Runnable command) {
            threadPool.execute(command);
        }

        public void shutdown() {
            threadPool.shutdown();
        }
    }
}
