/*
 * Defines a callback for an auth-token fetch: onSuccess carries the token, and onFailure carries
 * an error code and a message. CppProxy lets a native callback be used as this type by forwarding
 * each call with its stored handle. The native object is freed at most once, through
 * djinniPrivateDestroy or through finalization.
 */
package com.alibaba.dingpaas.base;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DPSAuthTokenGotCallback {
    abstract public void onSuccess(DPSAuthToken token);

    abstract public void onFailure(int errorCode, String errMsg);


    public static final class CppProxy extends DPSAuthTokenGotCallback
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle throws here, so the forwarding methods never pass zero to native code.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void djinniPrivateDestroy()
        {
            // The atomic getAndSet means only the first of several destroy calls reaches
            // nativeDestroy.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        public void finalize() throws java.lang.Throwable
        {
            djinniPrivateDestroy();
            super.finalize();
        }

        @Override
        public void onSuccess(DPSAuthToken token)
        {
            onSuccessNative(this.nativeRef, token);
        }
        private native void onSuccessNative(long _nativeRef, DPSAuthToken token);

        @Override
        public void onFailure(int errorCode, String errMsg)
        {
            onFailureNative(this.nativeRef, errorCode, errMsg);
        }
        private native void onFailureNative(long _nativeRef, int errorCode, String errMsg);
    }
}
