package com.alibaba.security.rp.jsbridge.ariver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;

import sdk.security.internal.rp.jsbridge.handler.BridgeCallHandler;

public class IDVerifyBridgeExtension$2 extends BroadcastReceiver {

    public String action;
    public BridgeCallback callback;
    public BridgeCallHandler handler;

    /**
     * Receive a broadcast Intent.  When an Intent is broadcast, this
     * function is called with the Intent.  The function is called on the
     * main thread of the process.  Note that for security reasons,
     * components can not be launched directly from a receiver.
     *
     * <p>You should not not perform lengthy operations from a broadcast receiver (such as
     * accessing the network or writing to disk). Instead, perform work by launching another
     * application component such as starting a service.
     *
     * @param context The Context in which the receiver is running.
     * @param intent The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only intents whose action equals the registered action are handled. A null intent action
        // simply does not match, but a null action field throws.
        if (action.equals(intent.getAction())) {
            handler.handle(intent, callback);
        }
    }
}
