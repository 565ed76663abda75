/*
 * Declares the login, logout, kickout and connection API as abstract methods and backs it with
 * CppProxy. CppProxy holds a handle to a native object and forwards each call to a matching native
 * method, passing the handle first. Results, listener registration and callbacks are all handled
 * in those native methods. The Java object keeps no state beyond the handle and a destroyed flag.
 * The native object is released at most once, either by an explicit djinniPrivateDestroy call or
 * when the garbage collector finalizes the proxy.
 */
package com.alibaba.dingpaas.base;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 鉴权模块用于用户登录登出，监听连接变化
 */
public abstract class DPSAuthService {
    /**
     * 获取当前网络可用性（注意：只是表示当前手机的网络状态）
     * @return 当前网络可用性
     */
    abstract public boolean isNetworkAvailable();

    /**
     * 当前手机的网络类型
     */
    abstract public DPSNetType getNetType();

    /**
     * 获取链接状态
     * @return 当前的连接状态
     */
    abstract public DPSConnectionStatus getConnectionStatus();

    /**
     * 当前手机是否存在本地化Token（非网络请求，判断本地是否缓存Token）
     */
    abstract public boolean isLocalLogin();

    /**
     * 登录
     */
    abstract public void login();

    /**
     * 登出
     */
    abstract public void logout(DPSLogoutListener listener);

    /**
     * 主动被踢下线
     * @param reason 踢人原因
     * @param extInfo  扩展信息
     * @param listener  踢人回调
     */
    abstract public void kickout(int reason, String extInfo, DPSKickoutListener listener);

    /**
     * 指定某个用户登录登出状态监听器，可注册多个listener
     * @param listener 监听器
     */
    abstract public boolean addListener(DPSAuthListener listener);

    /**
     * 移除某个指定的用户登录登出状态监听器
     * @param listener 要移除的监听器
     */
    abstract public boolean removeListener(DPSAuthListener listener);

    /**
     * 移除所有注册的用户登录账号状态监听器
     */
    abstract public void removeAllListeners();


    /**
     * Each instance wraps one native object. The constructor is private, so code outside
     * DPSAuthService cannot create one with new.
     */
    public static final class CppProxy extends DPSAuthService
    {
        /**
         * Opaque handle passed as the first argument of every native call. It is final, so a proxy
         * never switches to a different native object.
         */
        private final long nativeRef;
        /**
         * Guards nativeDestroy. It starts false and is set to true only once, just before the
         * native release runs.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected here, so every proxy that gets built has a nonzero handle
            // to forward.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void djinniPrivateDestroy()
        {
            // getAndSet returns the old value and sets true in one atomic step. If an explicit
            // call and the finalizer, or two threads, race, only the first sees false and calls
            // nativeDestroy; every later call does nothing.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        /**
         * Lets garbage collection free the native object if no one called djinniPrivateDestroy. If
         * it was already called, the flag turns this into a no-op before the superclass finalizer
         * runs.
         */
        public void finalize() throws java.lang.Throwable
        {
            djinniPrivateDestroy();
            super.finalize();
        }

        @Override
        public boolean isNetworkAvailable()
        {
            return isNetworkAvailableNative(this.nativeRef);
        }
        private native boolean isNetworkAvailableNative(long _nativeRef);

        @Override
        public DPSNetType getNetType()
        {
            return getNetTypeNative(this.nativeRef);
        }
        private native DPSNetType getNetTypeNative(long _nativeRef);

        @Override
        public DPSConnectionStatus getConnectionStatus()
        {
            return getConnectionStatusNative(this.nativeRef);
        }
        private native DPSConnectionStatus getConnectionStatusNative(long _nativeRef);

        @Override
        public boolean isLocalLogin()
        {
            return isLocalLoginNative(this.nativeRef);
        }
        private native boolean isLocalLoginNative(long _nativeRef);

        @Override
        public void login()
        {
            loginNative(this.nativeRef);
        }
        private native void loginNative(long _nativeRef);

        @Override
        public void logout(DPSLogoutListener listener)
        {
            // The listener goes to native code along with the handle; when it is called back is
            // decided there, since this method returns nothing.
            logoutNative(this.nativeRef, listener);
        }
        private native void logoutNative(long _nativeRef, DPSLogoutListener listener);

        @Override
        public void kickout(int reason, String extInfo, DPSKickoutListener listener)
        {
            // reason and extInfo are passed through unchanged; no checks are made on the Java
            // side.
            kickoutNative(this.nativeRef, reason, extInfo, listener);
        }
        private native void kickoutNative(long _nativeRef, int reason, String extInfo, DPSKickoutListener listener);

        @Override
        public boolean addListener(DPSAuthListener listener)
        {
            // The boolean comes straight from native code, and the Java side keeps no listener
            // list of its own.
            return addListenerNative(this.nativeRef, listener);
        }
        private native boolean addListenerNative(long _nativeRef, DPSAuthListener listener);

        @Override
        public boolean removeListener(DPSAuthListener listener)
        {
            return removeListenerNative(this.nativeRef, listener);
        }
        private native boolean removeListenerNative(long _nativeRef, DPSAuthListener listener);

        @Override
        public void removeAllListeners()
        {
            removeAllListenersNative(this.nativeRef);
        }
        private native void removeAllListenersNative(long _nativeRef);
    }
}
