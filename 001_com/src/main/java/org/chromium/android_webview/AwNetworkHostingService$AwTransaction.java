/*
 * Wraps one request for native code, and serves as its upload stream, by pairing it with a native
 * handle and a four-value state that stateLock guards. Each forwarding method first calls
 * tryStart, which moves state from idle to in use, then makes one native call with the handle.
 * Afterward resetState moves state back to idle or, if a cancel arrived meanwhile, makes a final
 * native call, zeroes the handle and marks it destroyed. The blocking read and rewind park a
 * waiter in a deque and wait in awaitRelease until the matching handler in AwNetworkHostingService
 * or a drain runs it. A link error on a native call gets one retry of the same call.
 */
package org.chromium.android_webview;

import com.uc.webview.J.N;

import org.chromium.base.m0;

import java.util.concurrent.ConcurrentLinkedDeque;

public final class AwNetworkHostingService$AwTransaction
        implements z3, b4 {

    /**
     * Starts idle with no native handle; SetNativeTransaction supplies the handle later.
     */
    public AwNetworkHostingService$AwTransaction(a4 req, String url) {
        super();
        this.state = 0;
        this.stateLock = new Object();
        this.nativeTransaction = 0;
        this.readCallbacks = new ConcurrentLinkedDeque();
        this.rewindCallbacks = new ConcurrentLinkedDeque();
        request = req;
        this.url = url;
    }

    /**
     * Static access to runAndClearCallbacks, used by OnUploadStreamDestroyed.
     */
    public static void drainCallbacks(AwNetworkHostingService$AwTransaction transaction) {
        transaction.runAndClearCallbacks();
    }

    /**
     * Runs every queued read waiter, then every rewind waiter, emptying each deque under its own
     * lock; the same locks guard the adds in a(byte[]) and e() and the removals in the completion
     * handlers.
     */
    private void runAndClearCallbacks() {
        synchronized (readCallbacks) {
            for (Object callback : readCallbacks) {
                ((x3)callback).a();
            }
            readCallbacks.clear();
        }
        synchronized (rewindCallbacks) {
            for (Object callback : rewindCallbacks) {
                ((x3)callback).a();
            }
            rewindCallbacks.clear();
        }
    }

    /**
     * Waits until the waiter is released (a wake-up before that waits again), then restores an
     * interrupt that came meanwhile.
     */
    private static void awaitRelease(x3 waiter) {
        boolean interrupted = false;
        synchronized (waiter.b) {
            while (waiter.c == false) {
                try {
                    waiter.b.wait();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Ends a call begun by tryStart and must only follow a successful one: state 1 returns to 0,
     * while state 2, set by Cancel during the call, gets the final native call, becomes 3 and
     * drops the handle.
     */
    private void resetState() {
        synchronized (stateLock) {
            int level = m0.e;
            if (state == 2) {
                try {
                    N.MwLWlFxH(nativeTransaction);
                } catch (UnsatisfiedLinkError e) {
                    N.MwLWlFxH(nativeTransaction);
                }
                state = 3;
                nativeTransaction = 0;
            } else {
                assert(state == 1);
                state = 0;
            }
        }
    }

    /**
     * Runs pending waiters first, then makes its native call only if the transaction can be
     * claimed.
     */
    public final void c() {
        Long.toHexString(nativeTransaction);
        int level = m0.e;
        runAndClearCallbacks();
        if (tryStart() == false) {
            return;
        }
        try {
            N.M0Kf26EM(nativeTransaction);
        } catch (UnsatisfiedLinkError e) {
            N.M0Kf26EM(nativeTransaction);
        }
        resetState();
    }

    public final void d() {
        if (tryStart() == false) {
            return;
        }
        try {
            N.Mzw49mIB(nativeTransaction);
        } catch (UnsatisfiedLinkError e) {
            N.Mzw49mIB(nativeTransaction);
        }
        int level = m0.e;
        resetState();
    }

    /**
     * Blocking rewind: the waiter is queued before the native call so a completion that arrives
     * during the call still finds it.
     */
    public final void e() {
        if (tryStart() == false) {
            return;
        }
        x3 waiter = new x3(1);
        synchronized (rewindCallbacks) {
            rewindCallbacks.add(waiter);
        }
        try {
            N.MZzTIS$s(nativeTransaction);
        } catch (UnsatisfiedLinkError e) {
            N.MZzTIS$s(nativeTransaction);
        }
        resetState();
        boolean isDone;
        synchronized (stateLock) {
            isDone = ((state == 2) ||
                    (state == 3));
        }
        // A transaction in state 2 or 3 returns here instead of waiting.
        if (isDone) return;

        try {
            awaitRelease(waiter);
        } catch(Exception exception) {
            exception.toString();
            int level = m0.e;
        }
        int level = m0.e;
    }

    /**
     * Non-blocking rewind for when no rewind waiter is queued; it makes the same native call as
     * e() but never waits.
     */
    public final void f() {
        assert(rewindCallbacks.isEmpty());
        if (tryStart() == false) {
            return;
        }
        try {
            N.MZzTIS$s(nativeTransaction);
        } catch (UnsatisfiedLinkError e) {
            N.MZzTIS$s(nativeTransaction);
        }
        resetState();
    }

    public final void a(c4 callback) {
        this.client = callback;
    }

    /**
     * Claims the transaction for one native call: only state 0 succeeds, moving to 1. A cancel
     * that landed during another call (state 2) is finished here with the final native call, state
     * 3 and a zeroed handle. States 1 and 3 just return false, so callers skip their call.
     */
    private boolean tryStart() {
        synchronized (stateLock) {
            if (state == 0) {
                state = 1;
                return true;
            }
            if (state == 2) {
                try {
                    N.MwLWlFxH(nativeTransaction);
                } catch (UnsatisfiedLinkError e) {
                    N.MwLWlFxH(nativeTransaction);
                }
                state = 3;
                nativeTransaction = 0;
            }
            return false;
        }
    }

    /**
     * Passes a status text with parallel header name and value arrays.
     */
    public final void a(String statusText, String headers[], String values[]) {
        if (tryStart() == false) {
            return;
        }
        try {
            N.MtDjABaH(nativeTransaction, statusText, headers, values);
        } catch (UnsatisfiedLinkError e) {
            N.MtDjABaH(nativeTransaction, statusText, headers, values);
        }
        resetState();
    }

    /**
     * Blocking read: queues a waiter, hands dest to native and returns the byte count
     * OnReadUploadDataComplete stores in the waiter. It returns 0 when the transaction can't be
     * claimed, and returns the waiter's value without waiting if the transaction ended in state 2
     * or 3.
     */
    public final int a(byte[] dest) {
        if (tryStart() == false) {
            return 0;
        }
        x3 waiter = new x3(0);
        synchronized (readCallbacks) {
            readCallbacks.add(waiter);
        }
        try {
            N.MkymiWi0(nativeTransaction, dest);
        } catch (UnsatisfiedLinkError e) {
            N.MkymiWi0(nativeTransaction, dest);
        }
        resetState();
        boolean isDone;
        synchronized (stateLock) {
            isDone = ((state == 3) ||
                    (state == 2));
        }
        if (isDone) return waiter.a;
        try {
            awaitRelease(waiter);
        } catch(Exception exception) {
            exception.toString();
            int level = m0.e;
        }

        int level = m0.e;
        return waiter.a;
    }

    /**
     * Non-blocking read for when no read waiter is queued: passes buf to native and returns -1
     * once started, or 0 when it could not be claimed.
     */
    public final int b(byte[] buf) {
        assert(readCallbacks.isEmpty());
        if (tryStart() == false) {
            return 0;
        }
        try {
            N.MkymiWi0(nativeTransaction, buf);
        } catch (UnsatisfiedLinkError e) {
            N.MkymiWi0(nativeTransaction, buf);
        }
        resetState();
        return -1;
    }

    public final void a(byte[] data, int pos) {
        if (tryStart() == false) {
            return;
        }
        try {
            N.MGKWOO4M(nativeTransaction, data, pos);
        } catch (UnsatisfiedLinkError e) {
            N.MGKWOO4M(nativeTransaction, data, pos);
        }
        resetState();
    }

    public final void a(int tag, String reason) {
        if (tryStart() == false) {
            return;
        }
        try {
            N.MeekM8_u(nativeTransaction, tag, reason);
        } catch (UnsatisfiedLinkError e) {
            N.MeekM8_u(nativeTransaction, tag, reason);
        }
        int level = m0.e;
        resetState();
    }

    public a4 request;
    public String url;
    /**
     * Set to this transaction itself by SetUploadStream.
     */
    public b4 uploadStream;
    /**
     * Null until a(c4) is called; the completion and destroy handlers in AwNetworkHostingService
     * notify it.
     */
    public c4 client;
    // 0 idle, 1 in use, 2 pending destruction, 3 destroyed
    public int state;
    /**
     * Guards state and nativeTransaction together.
     */
    public final Object stateLock;
    /**
     * Zero until SetNativeTransaction runs, and zeroed again once the transaction is destroyed.
     */
    public long nativeTransaction;
    /**
     * Waiters from blocking reads, removed oldest first by OnReadUploadDataComplete.
     */
    public ConcurrentLinkedDeque readCallbacks;
    public ConcurrentLinkedDeque rewindCallbacks;
}
