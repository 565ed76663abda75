/*
 * Defines the RPC service contract. request sends a named API call with a byte payload, a request
 * header and a listener for the reply, and subscribe registers a listener for pushes under an API
 * name. The private CppProxy subclass forwards each call to a native object, passing along the
 * handle it stores. That handle is released at most once, from djinniPrivateDestroy or from
 * finalize, because an atomic flag guards the release.
 */
package com.alibaba.dingpaas.base;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DPSRpcService {
    /**
     * 发起rpc请求
     */
    abstract public void request(String apiName_, byte[] jsonData_, DPSRpcRequestHeader requestHeader_, DPSRpcRequestListener listener_);

    /**
     * 订阅推送
     */
    abstract public void subscribe(String apiName_, DPSPushListener listener_);

    private static final class CppProxy extends DPSRpcService
    {
        /**
         * Handle to the native object, passed back to native code with every forwarded call.
         */
        public final long nativeRef;
        public final AtomicBoolean destroyed = new AtomicBoolean(false);

        public CppProxy(long nativeRef)
        {
            // A zero handle is rejected here, so every proxy that exists holds a non-zero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void djinniPrivateDestroy()
        {
            // getAndSet sets the flag and returns its old value in one atomic step. When an
            // explicit destroy and finalize race, only the first one calls nativeDestroy.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        @Override
        public void finalize() throws java.lang.Throwable
        {
            // Releases the native object during garbage collection if no explicit destroy call has
            // done it first.
            djinniPrivateDestroy();
            super.finalize();
        }

        @Override
        public void request(String apiName_, byte[] jsonData_, DPSRpcRequestHeader requestHeader_, DPSRpcRequestListener listener_)
        {
            requestNative(this.nativeRef, apiName_, jsonData_, requestHeader_, listener_);
        }
        private native void requestNative(long _nativeRef, String apiName_, byte[] jsonData_, DPSRpcRequestHeader requestHeader_, DPSRpcRequestListener listener_);
        @Override
        public void subscribe(String apiName_, DPSPushListener listener_)
        {
            subscribeNative(this.nativeRef, apiName_, listener_);
        }
        private native void subscribeNative(long _nativeRef, String apiName_, DPSPushListener listener_);
    }
}
