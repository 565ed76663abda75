// Stand-in for the Weex 2 page renderer: what a native module sees of its page.
package com.taobao.android.weex;

public interface WeexModuleInterface {
    WeexInstance getInstance();
}
