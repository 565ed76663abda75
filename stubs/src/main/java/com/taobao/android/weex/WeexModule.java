// Stand-in for the Weex 2 page renderer: a native module pages call by name.
package com.taobao.android.weex;

public interface WeexModule {
    void onInit(String moduleName, WeexModuleInterface api);

    void onJSThreadDestroy();

    void onMainThreadDestroy();
}
