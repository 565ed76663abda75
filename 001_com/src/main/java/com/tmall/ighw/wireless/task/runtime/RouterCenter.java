/*
 * Package-private class whose constructor and synchronized static init do nothing.
 */
package com.tmall.ighw.wireless.task.runtime;

import android.content.Context;

class RouterCenter {

    public RouterCenter() {
    }

    public static synchronized void init(Context context) {
    }
}
