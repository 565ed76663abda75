/*
 * Runs one looper thread that starts itself on construction and wraps a Handler on its looper, so
 * every posting method works right away and delegates to that handler. The thread id stays 0 until
 * the pool assigns the thread its slot index.
 */
package com.taobao.android.weex_framework.pool.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.taobao.android.weex_framework.MUSDKInstance;

public class HandlerThreadEx extends HandlerThread implements IMUSAsyncThread {

    private int threadId;
    private final Handler handler;

    public HandlerThreadEx(String name) {
        super(name);
        // start must come first: getLooper returns null for a thread that has not started, and
        // otherwise waits until the looper is ready.
        start();
        handler = new Handler(getLooper());
    }

    @Override
    public int getThreadId() {
        return threadId;
    }

    @Override
    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    @Override
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    @Override
    public void postAtTime(Runnable runnable, Object o, long uptimeMillis) {
        handler.postAtTime(runnable, o, uptimeMillis);
    }

    @Override
    public void postDelayed(Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }

    @Override
    public void removeCallbacks(Runnable r) {
        handler.removeCallbacks(r);
    }

    @Override
    public void post(Runnable runnable, MUSDKInstance instance) {
        Message message = Message.obtain(handler,runnable);
        // Tagging the message with the instance token lets removeCallbacksAndMessages(token) drop
        // all of that instance's pending work at once.
        message.obj = instance.getToken();
        handler.sendMessageDelayed(message,0);
    }

    @Override
    public void onLooperPrepared() {
        try {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
        }catch (Throwable t){
        }
    }

    @Override
    public void destroyThread() {
        quitSafely();
    }

    public static void preloadClass() {

    }

    @Override
    public void release() {

    }
}
