// Stand-in for the vivo push client SDK: the receiver that the vivo push client's broadcast
// ("com.vivo.pushclient.action.RECEIVE", extras "method" and "regId") reaches; a "method" of
// "onReceiveRegId" (or none) with a "regId" extra is handed to onReceiveRegId. No push server is reachable here.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE = "com.vivo.pushclient.action.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return;
        }
        String method = intent.getStringExtra("method");
        if ((method == null || "onReceiveRegId".equals(method)) && intent.hasExtra("regId")) {
            onReceiveRegId(context, intent.getStringExtra("regId"));
        }
    }

    public void onReceiveRegId(Context context, String regId) {
    }
}
