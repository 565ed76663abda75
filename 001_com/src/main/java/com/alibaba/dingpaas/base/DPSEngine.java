/*
 * Defines the top-level engine API: registering modules, reporting when the app moves to the
 * background or foreground, starting the engine, and creating, looking up and releasing one
 * DPSManager per user id. The static methods take no instance and go straight to static native
 * methods on CppProxy. Instance methods are carried out by CppProxy, which forwards each call with
 * its native handle; the Java object holds only that handle and a destroyed flag. The results of
 * start, manager creation, manager release and user-data reset come back through listener
 * arguments, not return values.
 */
package com.alibaba.dingpaas.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DPSEngine {
    public static final int MAX_MANAGER_NUM = 10;

    /**
     * 注册业务模块
     *
     * @param moduleInfo 业务模块信息
     * @return 返回注册结果
     */
    abstract public DPSError registerModule(DPSModuleInfo moduleInfo);

    /**
     * 当应用进入后台的时候调用，需要主动调用
     */
    abstract public void onAppDidEnterBackground();

    /**
     * 当应用进入前台的时候调用，需要主动调用
     */
    abstract public void onAppWillEnterForeground();

    /**
     * 获取SettingService的对象
     * @return SettingService
     */
    abstract public DPSSettingService getSettingService();

    /**
     * 获取当前启动状态
     * @return 是否启动成功
     */
    abstract public boolean isStarted();

    /**
     * 启动DPSEngine，调用本接口完成DPSEngine的启动工作
     */
    abstract public void start(DPSEngineStartListener listener);
    /**
     * 注册DPSEngine的监听器
     *
     * @param engineListener 监听器
     */
    abstract public void setListener(DPSEngineListener engineListener);

    /**
     * 获取此engine下的所有userId
     * @return 用户id列表
     */
    abstract public ArrayList<DPSUserId> getUserIds();

    /**
     * 创建DPSManager，每个用户创建一个DPSManager
     * @param userId 用户id
     * @param param 扩展参数
     * @param listener 创建监听器
     */
    abstract public void createDPSManager(DPSUserId userId, HashMap<String, String> param, DPSManagerCreateListener listener);

    /**
     * 根据userId获取对应的DPSManager
     * @param userId 用户id
     * @return DPSManager对象
     */
    abstract public DPSManager getDPSManager(DPSUserId userId);
    /**
     * 销毁DPSManager
     * @param userId 用户id
     * @param listener 销毁监听器
     */
    abstract public void releaseDPSManager(DPSUserId userId, DPSReleaseManagerListener listener);

    /**
     * 获取服务器时间与本地时间差值，差值=服务器时间-本地时间
     * @return 服务器时间与本地时间差值
     */
    abstract public long getServerTimeClock();

    /**
     * 创建DPSEngine
     */
    public static DPSEngine createDPSEngine(){
        // Returns whatever the native factory gives. The Java side adds no checks, so callers
        // receive that result unchanged.
        return CppProxy.createDPSEngine();
    }

    /**
     * 获取DPSEngine
     */
    public static DPSEngine getDPSEngine(){
        // Goes to native code on every call; nothing is cached on the Java side.
        return CppProxy.getDPSEngine();
    }

    /**
     * Takes no engine instance, so the Java side imposes no order between this call and
     * createDPSEngine. The level and handler are passed through unchanged.
     */
    public static void setLogHandler(DPSLogLevel level, DPSLogHandler logHandler){
        CppProxy.setLogHandler(level, logHandler);
    }

    /**
     * 释放DPSEngine
     */
    public static void releaseDPSEngine(){
        // This static call passes no handle, so it does not change the destroyed flag of any proxy
        // already handed out. That flag is set only by djinniPrivateDestroy.
        CppProxy.releaseDPSEngine();
    }

    /**
     * 重置unifiedId的appId对应的用户数据
     */
    public static void resetUserData(String appId, DPSUserId unifiedId, DPSResetUserDataListener callback) {
        // appId, unifiedId and the callback are passed through unchanged. Because the method
        // returns void, the outcome arrives only through the callback.
        CppProxy.resetUserData(appId, unifiedId, callback);
    }

    /**
     * Wraps one native engine object; every override passes the shared nativeRef as its first
     * argument.
     */
    public static final class CppProxy extends DPSEngine
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle throws here, so every forwarding method below has a nonzero handle to
            // pass.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void djinniPrivateDestroy()
        {
            // getAndSet makes the release happen at most once, even when an explicit call races
            // with the finalizer or with another thread.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        /**
         * Frees the native engine during garbage collection if no one released it explicitly;
         * otherwise the flag makes this a no-op.
         */
        public void finalize() throws java.lang.Throwable
        {
            djinniPrivateDestroy();
            super.finalize();
        }

        @Override
        public DPSError registerModule(DPSModuleInfo moduleInfo)
        {
            // The DPSError comes back from native code and is returned unchanged; success or
            // failure must be read from it.
            return registerModuleNative(this.nativeRef, moduleInfo);
        }
        private native DPSError registerModuleNative(long _nativeRef, DPSModuleInfo moduleInfo);

        @Override
        public void onAppDidEnterBackground()
        {
            onAppDidEnterBackgroundNative(this.nativeRef);
        }
        private native void onAppDidEnterBackgroundNative(long _nativeRef);

        @Override
        public void onAppWillEnterForeground()
        {
            onAppWillEnterForegroundNative(this.nativeRef);
        }
        private native void onAppWillEnterForegroundNative(long _nativeRef);

        @Override
        public DPSSettingService getSettingService()
        {
            return getSettingServiceNative(this.nativeRef);
        }
        private native DPSSettingService getSettingServiceNative(long _nativeRef);

        @Override
        public boolean isStarted()
        {
            return isStartedNative(this.nativeRef);
        }
        private native boolean isStartedNative(long _nativeRef);

        @Override
        public void start(DPSEngineStartListener listener)
        {
            startNative(this.nativeRef, listener);
        }
        private native void startNative(long _nativeRef, DPSEngineStartListener listener);

        @Override
        public void setListener(DPSEngineListener engineListener)
        {
            setListenerNative(this.nativeRef, engineListener);
        }
        private native void setListenerNative(long _nativeRef, DPSEngineListener engineListener);

        @Override
        public ArrayList<DPSUserId> getUserIds()
        {
            return getUserIdsNative(this.nativeRef);
        }
        private native ArrayList<DPSUserId> getUserIdsNative(long _nativeRef);

        @Override
        public void createDPSManager(DPSUserId userId, HashMap<String, String> param, DPSManagerCreateListener listener)
        {
            // The user id, the map of extra parameters and the listener all go to native code. The
            // created manager is reported through the listener, since this method returns nothing.
            createDPSManagerNative(this.nativeRef, userId, param, listener);
        }
        private native void createDPSManagerNative(long _nativeRef, DPSUserId userId, HashMap<String, String> param, DPSManagerCreateListener listener);

        @Override
        public DPSManager getDPSManager(DPSUserId userId)
        {
            // Asks native code for the manager on each call, because the Java layer keeps no map
            // of managers.
            return getDPSManagerNative(this.nativeRef, userId);
        }
        private native DPSManager getDPSManagerNative(long _nativeRef, DPSUserId userId);

        @Override
        public void releaseDPSManager(DPSUserId userId, DPSReleaseManagerListener listener)
        {
            releaseDPSManagerNative(this.nativeRef, userId, listener);
        }
        private native void releaseDPSManagerNative(long _nativeRef, DPSUserId userId, DPSReleaseManagerListener listener);

        /**
         * 获取服务器与本地时间差值
         *
         * @return 服务器时间与本地时间差值
         */
        @Override
        public long getServerTimeClock()
        {
            // Example: if the server clock reads 1,000,500 ms and the local clock reads 1,000,000
            // ms, the result is 500. Adding 500 to a local time gives the matching server time.
            return getServerTimeClockNative(this.nativeRef);
        }
        private native long getServerTimeClockNative(long _nativeRef);

        /**
         * These static natives need no handle, which is why the outer class's static methods can
         * reach them without an engine instance.
         */
        public static native DPSEngine createDPSEngine();

        public static native DPSEngine getDPSEngine();

        public static native void  setLogHandler(DPSLogLevel level, DPSLogHandler logHandler);

        public static native void  releaseDPSEngine();

        public static native void resetUserData(String appId, DPSUserId unifiedId, DPSResetUserDataListener callback);
    }
}
