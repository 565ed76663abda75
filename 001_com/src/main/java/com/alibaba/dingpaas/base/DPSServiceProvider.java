/*
 * Hands out the RPC service and the sync service. Its private CppProxy subclass wraps a non-zero
 * native handle and asks native code for the service on each getter call, passing that handle
 * along. The handle is released once, through djinniPrivateDestroy or finalize, with an atomic
 * flag stopping a second release.
 */
package com.alibaba.dingpaas.base;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DPSServiceProvider {
    /**
     * @return Rpc service对象
     */
    abstract public DPSRpcService getRpcService();

    /**
     * @return Sync service对象
     */
    abstract public DPSSyncService getSyncService();

    private static final class CppProxy extends DPSServiceProvider
    {
        public final long nativeRef;
        public final AtomicBoolean destroyed = new AtomicBoolean(false);

        public CppProxy(long nativeRef)
        {
            // Refuses a zero handle, because every native call below is made with this value.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void djinniPrivateDestroy()
        {
            // Only the first caller sees false from getAndSet, so nativeDestroy runs once even if
            // finalize follows an explicit destroy.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        @Override
        public void finalize() throws java.lang.Throwable
        {
            djinniPrivateDestroy();
            super.finalize();
        }

        @Override
        public DPSRpcService getRpcService()
        {
            // Each call goes to native code again. The Java side does not cache the returned
            // service.
            return getRpcServiceNative(this.nativeRef);
        }
        private native DPSRpcService getRpcServiceNative(long _nativeRef);
        @Override
        public DPSSyncService getSyncService()
        {
            return getSyncServiceNative(this.nativeRef);
        }
        private native DPSSyncService getSyncServiceNative(long _nativeRef);
    }
}
