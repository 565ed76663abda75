/*
 * Gives per-user access to the conversation, message, group, media, search and trace services, and
 * lets a caller install a message-service hook. The static getModuleInstance and getModuleInfo
 * delegate to static native methods on CppProxy. Each service getter in CppProxy obtains its
 * object from native code through the proxy's native handle. The proxy frees its native object
 * once, through djinniPrivateDestroy or finalize.
 */
package com.alibaba.dingpaas.aim;

import com.alibaba.dingpaas.base.DPSModuleInfo;
import com.alibaba.dingpaas.base.DPSUserId;

import java.util.concurrent.atomic.AtomicBoolean;

/** AIM 模块接口 */
public abstract class AIMModule {

    public abstract AIMConvService getConvService();

    public abstract AIMMsgService getMsgService();

    /**
     * Installs a hook on the message service; CppProxy hands the hook object to native code and
     * keeps no Java reference of its own.
     */
    public abstract void setMsgServiceHook(AIMMsgServiceHook serviceHook);

    public abstract AIMGroupService getGroupService();

    public abstract AIMMediaService getMediaService();

    public abstract AIMSearchService getSearchService();

    public abstract AIMTraceService getTraceService();

    /**
     * Finds the module for one user by passing userId to native code; whether repeated calls
     * return the same object depends on the native side.
     */
    public static AIMModule getModuleInstance(DPSUserId userId)
    {
        return CppProxy.getModuleInstance(userId);
    }

    public static DPSModuleInfo getModuleInfo()
    {
        return CppProxy.getModuleInfo();
    }

    /**
     * Java proxy for a native module object; native code constructs it, and each service getter
     * returns whatever object the matching native call yields.
     */
    public static final class CppProxy extends AIMModule
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected so that no proxy exists without a native object behind it.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long _nativeRef);
        public void djinniPrivateDestroy()
        {
            // Only the first caller sees false from getAndSet and releases the native module; any
            // later call does nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        @Override
        public void finalize() throws Throwable
        {
            djinniPrivateDestroy();
            super.finalize();
        }

        @Override
        public AIMConvService getConvService()
        {
            return getConvServiceNative(this.nativeRef);
        }
        private native AIMConvService getConvServiceNative(long _nativeRef);

        @Override
        public AIMMsgService getMsgService()
        {
            return getMsgServiceNative(this.nativeRef);
        }
        private native AIMMsgService getMsgServiceNative(long _nativeRef);

        @Override
        public void setMsgServiceHook(AIMMsgServiceHook serviceHook)
        {
            setMsgServiceHookNative(this.nativeRef, serviceHook);
        }
        private native void setMsgServiceHookNative(long _nativeRef, AIMMsgServiceHook serviceHook);

        @Override
        public AIMGroupService getGroupService()
        {
            return getGroupServiceNative(this.nativeRef);
        }
        private native AIMGroupService getGroupServiceNative(long _nativeRef);

        @Override
        public AIMMediaService getMediaService()
        {
            return getMediaServiceNative(this.nativeRef);
        }
        private native AIMMediaService getMediaServiceNative(long _nativeRef);

        @Override
        public AIMSearchService getSearchService()
        {
            return getSearchServiceNative(this.nativeRef);
        }
        private native AIMSearchService getSearchServiceNative(long _nativeRef);

        @Override
        public AIMTraceService getTraceService()
        {
            return getTraceServiceNative(this.nativeRef);
        }
        private native AIMTraceService getTraceServiceNative(long _nativeRef);

        /**
         * Static native entry point with no handle argument; in this file it is the only way to
         * get an AIMModule instance, and through it the services.
         */
        public static native AIMModule getModuleInstance(DPSUserId userId);

        public static native DPSModuleInfo getModuleInfo();
    }
}
