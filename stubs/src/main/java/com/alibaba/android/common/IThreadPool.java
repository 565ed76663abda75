// Stand-in for the maker's common service library: the thread pool a proxy hands out.
package com.alibaba.android.common;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public interface IThreadPool {
    <T> Future<T> submit(Callable<T> task, int priority);

    Future<?> submit(Runnable task, int priority);

    void shutdown();
}
