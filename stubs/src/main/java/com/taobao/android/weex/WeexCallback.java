// Stand-in for the Weex 2 page renderer: the answer channel of a module method to the page.
package com.taobao.android.weex;

public interface WeexCallback {
    void invoke(Object result);
}
