// Stand-in for the Themis mini-app SDK: its set-up. No mini-app kernel runs here, so set-up
// finishes at once and reports both stages done.
package com.taobao.themis.inside;

import android.content.Context;

public class TMSSDK {
    public interface InitListener {
        void onNecessaryInitSuccess();

        void onCompleteInitSuccess();

        void onInitFail();
    }

    private static volatile boolean inited;

    public static void init(Context context, InitListener listener) {
        inited = context != null;
        if (listener == null) {
            return;
        }
        if (inited) {
            listener.onNecessaryInitSuccess();
            listener.onCompleteInitSuccess();
        } else {
            listener.onInitFail();
        }
    }

    public static boolean isInited() {
        return inited;
    }
}
