// Stand-in for the object-store (OSS) Android SDK: called members only. Uploads are copied into a
// local folder, <oss.store.dir>/<bucket>/<objectKey> (setting oss.store.dir, default ../stubs/data/oss).
package com.alibaba.sdk.android.oss;

public class ClientConfiguration {
    private int connectionTimeout = 60_000;
    private int socketTimeout = 60_000;
    private int maxConcurrentRequest = 5;
    private int maxErrorRetry = 2;

    public int getConnectionTimeout() { return connectionTimeout; }

    public void setConnectionTimeout(int v) { connectionTimeout = v; }

    public int getSocketTimeout() { return socketTimeout; }

    public void setSocketTimeout(int v) { socketTimeout = v; }

    public int getMaxConcurrentRequest() { return maxConcurrentRequest; }

    public void setMaxConcurrentRequest(int v) { maxConcurrentRequest = v; }

    public int getMaxErrorRetry() { return maxErrorRetry; }

    public void setMaxErrorRetry(int v) { maxErrorRetry = v; }
}
