/*
 * Stores each push registration id that the push SDK receiver delivers, passing it unchanged to
 * PushRegIdHelper.
 */
package org.android.agoo.vivo;

import android.content.Context;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import m.a.a.a.PushRegIdHelper;

public class VivoReceiver extends OpenClientPushMessageReceiver {
    @Override
    public void onReceiveRegId(Context context, String s) {
        PushRegIdHelper.setRegId(s);
    }
}
