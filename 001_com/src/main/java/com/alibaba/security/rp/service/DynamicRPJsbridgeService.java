/*
 * Maps a bridge name to its handler class: "RP" returns RpBridgeHandler, while a null, empty or
 * any other name returns null. onBind returns null, so binding to this service gives no channel.
 */
package com.alibaba.security.rp.service;

import bridge.plugin.api.service.BridgeProvider;
import bridge.plugin.api.service.BridgeHandler;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import sdk.security.internal.bridge.plugin.RpBridgeHandler;

public class DynamicRPJsbridgeService extends Service implements BridgeProvider {



    @Override
    public Class<? extends BridgeHandler> getBridgeClass(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        if (s.equals("RP")) {
            return RpBridgeHandler.class;
        }
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
