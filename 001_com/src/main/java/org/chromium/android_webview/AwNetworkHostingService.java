/*
 * Bridges native networking to an extension host. Native code asks it to create a transaction,
 * then configures the request through static setters, starts it and may cancel it. Upload read,
 * rewind and teardown are reported back through the On... handlers. Setters and handlers act on a
 * transaction object passed in from native code. The host and a transaction factory live in
 * volatile statics so every thread sees the latest value.
 */
package org.chromium.android_webview;

import com.uc.sdk_glue.extension.t;
import com.uc.webview.J.N;

import org.chromium.base.annotations.CalledByNative;
import org.chromium.base.m0;

public class AwNetworkHostingService {

    /**
     * Stores the host first. Passing null clears it and returns without touching the factory or
     * the native side, so CreateTransaction and RequestPreconnection then yield null and -1. A
     * non-null host gets a fresh factory and is handed to native.
     */
    public static void setExtensionHost(t extHost) {
        extensionHost = extHost;
        if (extensionHost == null) {
            return;
        }
        transactionFactory = new d4();
        try {
            N.MQZHZvmQ(extHost);
        } catch (UnsatisfiedLinkError e) {
            N.MQZHZvmQ(extHost);
        }
    }

    public static d4 getTransactionFactory() {
        return transactionFactory;
    }

    /**
     * Returns null when no host is set or the host gives no request; otherwise it wraps the
     * request with the url. The handle reaches the transaction later through SetNativeTransaction.
     */
    @CalledByNative
    public static AwNetworkHostingService$AwTransaction CreateTransaction(long nativeTransaction,
            int requestFlags, String url, String method) {
        if (extensionHost == null)
            return null;
        a4 request = ((t) extensionHost).a(requestFlags, url, method);
        if (request == null)
            return null;
        return new AwNetworkHostingService$AwTransaction(request, url);
    }

    @CalledByNative
    public static int RequestPreconnection(int requestFlags, String url) {
        // -1 means no host is set.
        return extensionHost != null ? ((t) extensionHost).a(requestFlags, url) : -1;
    }

    @CalledByNative
    public static void SetHeader(
            AwNetworkHostingService$AwTransaction transaction, String name, String value) {
        transaction.request.b(name, value);
    }

    @CalledByNative
    public static void SetRequestFlags(
            AwNetworkHostingService$AwTransaction transaction, int requestFlags) {
        transaction.request.a(requestFlags);
    }

    @CalledByNative
    public static void SetMethod(AwNetworkHostingService$AwTransaction transaction, String name) {
        transaction.request.a(name);
    }
    @CalledByNative
    public static void SetExtraInfo(
            AwNetworkHostingService$AwTransaction transaction, String name, String value) {
        transaction.request.a(name, value);
    }

    @CalledByNative
    public static void SetNativeTransaction(
            AwNetworkHostingService$AwTransaction transaction, long nativeTransaction) {
        transaction.nativeTransaction = nativeTransaction;
    }

    @CalledByNative
    public static void SetUploadStream(AwNetworkHostingService$AwTransaction transaction) {
        // The transaction serves as its own upload stream and is registered with the request as
        // such.
        transaction.uploadStream = transaction;
        transaction.request.a((b4) transaction);
    }

    @CalledByNative
    public static void SetDelegate(AwNetworkHostingService$AwTransaction transaction) {
        transaction.request.a((z3) transaction);
    }

    @CalledByNative
    public static void Start(AwNetworkHostingService$AwTransaction transaction) {
        String url = transaction.url;
        int level = m0.e;
        transaction.request.start();
    }

    /**
     * An idle transaction (state 0) is torn down at once: final native call, state 3, handle
     * zeroed. Otherwise a call is running and state is only marked 2, so that call's resetState,
     * or the next tryStart, finishes the teardown. The request is cancelled in both cases, outside
     * the lock.
     */
    @CalledByNative
    public static void Cancel(AwNetworkHostingService$AwTransaction transaction) {
        String url = transaction.url;
        int level = m0.e;
        synchronized (transaction.stateLock) {
            if (transaction.state == 0) {
                try {
                    N.MwLWlFxH(transaction.nativeTransaction);
                } catch (UnsatisfiedLinkError e) {
                    N.MwLWlFxH(transaction.nativeTransaction);
                }
                transaction.state = 3;
                transaction.nativeTransaction = 0;
            } else {
                assert (transaction.state == 1);
                transaction.state = 2;
            }
        }
        transaction.request.cancel();
    }

    /**
     * Gives numBytes to the oldest waiting reader, if any, by storing it in the waiter before
     * running it, then tells the client. The lock is the same one the reader held while queueing
     * itself.
     */
    @CalledByNative
    public static void OnReadUploadDataComplete(AwNetworkHostingService$AwTransaction transaction, int numBytes) {
        synchronized (transaction.readCallbacks) {
            if (!transaction.readCallbacks.isEmpty()) {
                x3 callback = (x3) transaction.readCallbacks.remove();
                if (callback != null) {
                    callback.a = numBytes;
                    callback.a();
                }
            }
        }
        final c4 client = transaction.client;
        if (client != null) {
            client.b(numBytes);
        }
    }

    /**
     * Runs and drops every queued waiter before telling the client the stream is gone.
     */
    @CalledByNative
    public static void OnUploadStreamDestroyed(AwNetworkHostingService$AwTransaction transaction) {
        String url = transaction.url;
        int level = m0.e;
        AwNetworkHostingService$AwTransaction.drainCallbacks(transaction);
        final c4 client = transaction.client;
        if (client != null) {
            client.a();
        }
    }

    /**
     * Gives retcode to the oldest rewind waiter in the same way, then passes it to the client.
     */
    @CalledByNative
    public static void OnUploadStreamRewindCompleted(AwNetworkHostingService$AwTransaction transaction, int retcode) {
        synchronized (transaction.rewindCallbacks) {
            if (!transaction.rewindCallbacks.isEmpty()) {
                x3 callback = (x3) transaction.rewindCallbacks.remove();
                if (callback != null) {
                    assert (callback.d == 1);
                    callback.a = retcode;
                    callback.a();
                }
            }
        }
        c4 client = transaction.client;
        if (client != null) {
            client.a(retcode);
        }
    }

    /**
     * Declared as y3 but cast to t at each use.
     */
    public static volatile y3 extensionHost;
    public static volatile d4 transactionFactory;
}
