/*
 * Returns the application object held in TaobaoApplication.sApplication as a Context, through an
 * unchecked generic cast.
 */
package com.taobao.android.tbexecutor.common;

import android.content.Context;

import com.taobao.tao.TaobaoApplication;

public class Global {

    public static Context context() {
        TaobaoApplication application = TaobaoApplication.sApplication;
        return cast(application);
    }

    public static <T> T cast(Object o) {
        return (T) o;
    }
}
