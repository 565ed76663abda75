/*
 * Receives the stages of a pre-send step for a message: start, progress, success with a result and
 * a skipUpload flag, or failure with an error. CppProxy implements each callback by forwarding it,
 * together with the proxy's native handle, to a native method, so Java code holding a proxy
 * reports these events to native code. The native object behind the proxy is freed once, through
 * djinniPrivateDestroy or finalize.
 */
package com.alibaba.dingpaas.aim;

import com.alibaba.dingpaas.base.DPSError;

import java.util.concurrent.atomic.AtomicBoolean;

/** AIM Msg服务发送消息前回调 */
public abstract class AIMMsgHookPreSendMsgListener {

    /** 预处理开始 */
    public abstract void onStart();

    /**
     * 预处理进度
     * @param progress 百分比
     */
    public abstract void onProgress(double progress);

    /**
     * 预处理成功
     * @param result 预处理结果
     * @param skipUpload 是否需要在sdk内部进行文件上传
     */
    public abstract void onSuccess(AIMMsgHookPreSendMsgResult result, boolean skipUpload);

    /**
     * 预处理失败
     * @param error 错误信息
     */
    public abstract void onFailure(DPSError error);
    /**
     * Java proxy around a native listener; its private constructor is not called from Java here,
     * so instances come from native code.
     */
    public static final class CppProxy extends AIMMsgHookPreSendMsgListener
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected, so every proxy that exists has a non-zero native handle
            // to pass to its callbacks.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long _nativeRef);
        public void djinniPrivateDestroy()
        {
            // The atomic getAndSet lets only the first of an explicit destroy and finalize free
            // the native listener.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        @Override
        public void finalize() throws Throwable
        {
            // Frees the native listener when the proxy is garbage-collected, if that has not
            // already happened.
            djinniPrivateDestroy();
            super.finalize();
        }

        @Override
        public void onStart()
        {
            onStartNative(this.nativeRef);
        }
        private native void onStartNative(long _nativeRef);

        @Override
        public void onProgress(double progress)
        {
            // No range check is done in Java; the double reaches native code exactly as given.
            onProgressNative(this.nativeRef, progress);
        }
        private native void onProgressNative(long _nativeRef, double progress);

        @Override
        public void onSuccess(AIMMsgHookPreSendMsgResult result, boolean skipUpload)
        {
            // The result object and the skipUpload flag are delivered to native code in the same
            // call.
            onSuccessNative(this.nativeRef, result, skipUpload);
        }
        private native void onSuccessNative(long _nativeRef, AIMMsgHookPreSendMsgResult result, boolean skipUpload);

        @Override
        public void onFailure(DPSError error)
        {
            // The error object is passed through unchanged; nothing on the Java side inspects it.
            onFailureNative(this.nativeRef, error);
        }
        private native void onFailureNative(long _nativeRef, DPSError error);
    }
}
