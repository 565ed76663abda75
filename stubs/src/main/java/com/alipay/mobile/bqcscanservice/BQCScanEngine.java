// Stand-in for the scan SDK (bqcscanservice / mascanengine): a recognition engine; engines report through an EngineCallback.
package com.alipay.mobile.bqcscanservice;

public abstract class BQCScanEngine {
    public interface EngineCallback {
    }

    public abstract boolean init(android.content.Context context, java.util.Map<String, Object> params);

    public abstract void destroy();

    public abstract void setResultCallback(EngineCallback callback);
}
