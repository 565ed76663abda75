// Stand-in for the object-store (OSS) Android SDK: called members only. Uploads are copied into a
// local folder, <oss.store.dir>/<bucket>/<objectKey> (setting oss.store.dir, default ../stubs/data/oss).
package com.alibaba.sdk.android.oss.internal;

import java.util.concurrent.Future;

public class OSSAsyncTask<T> {
    private final Future<T> future;
    private volatile boolean canceled;

    public OSSAsyncTask(Future<T> future) { this.future = future; }

    public void cancel() {
        canceled = true;
        future.cancel(true);
    }

    public boolean isCanceled() { return canceled; }

    public boolean isCompleted() { return future.isDone(); }

    public T getResult() throws Exception { return future.get(); }

    public void waitUntilFinished() {
        try { future.get(); } catch (Exception ignored) { }
    }
}
