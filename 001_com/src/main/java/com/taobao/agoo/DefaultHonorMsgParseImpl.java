/*
 * Implements the notify-listener contract by returning an Intent's "extras" string extra as the
 * message and "honor" as the message source.
 */
package com.taobao.agoo;

import android.content.Intent;

import com.taobao.accs.utl.ALog;

public class DefaultHonorMsgParseImpl  implements BaseNotifyClickActivity.INotifyListener {
    public static final String TAG = "DefaultHonorMsgParseImpl";

    @Override
    public String parseMsgFromIntent(Intent intent) {
        if (intent == null) {
            ALog.e(TAG, "parseMsgFromIntent null", new Object[0]);
            return null;
        }

        String msg = null;
        // Any Throwable from reading the extra is logged, and the method then returns msg, which
        // is still null.
        try {
            return intent.getStringExtra("extras");
        } catch (Throwable t) {
            ALog.e(TAG, "parseMsgFromIntent", t, new Object[0]);
        }
        return msg;
    }

    @Override
    public String getMsgSource() {
        return "honor";
    }
}
