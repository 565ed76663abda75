// Stand-in for the maker's app-update SDK: where it runs background work.
package com.taobao.update.adapter;

public interface ThreadExecutor {
    void execute(Runnable runnable);

    /** Runs the task after the delay (ms); the default waits on its own thread. */
    default void delayExecute(Runnable runnable, int delayMillis) {
        new Thread(() -> {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
            runnable.run();
        }).start();
    }
}
