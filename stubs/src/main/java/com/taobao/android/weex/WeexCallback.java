// Stand-in for the Weex 2 page renderer: the answer channel of a module method to the page.
package com.taobao.android.weex;

public interface WeexCallback {
    void invoke(Object result);

    /** Answers and keeps the callback usable for later answers (progress); here the same as invoke. */
    default void invokeAndKeepAlive(Object result) {
        invoke(result);
    }
}
