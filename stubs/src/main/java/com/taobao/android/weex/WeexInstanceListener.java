// Stand-in for the Weex 2 page renderer: life of a page: init, render, execute, failures, destroy.
package com.taobao.android.weex;

public interface WeexInstanceListener {
    void onInitSuccess(WeexInstance instance, boolean isPreLoad);

    void onInitFailed(WeexInstance instance, boolean isPreLoad, WeexErrorType errType, String errMessage);

    void onRenderSuccess(WeexInstance instance, boolean isPreLoad);

    void onRenderFailed(WeexInstance instance, boolean isPreLoad, WeexErrorType errType, String errMessage);

    void onExecuteSuccess(WeexInstance instance);

    void onExecuteFailed(WeexInstance instance, WeexErrorType errType, String errMessage);

    void onScriptException(WeexInstance instance, WeexErrorType errType, String errMessage);

    void onEngineException(WeexInstance instance, WeexErrorType errType, String errMessage);

    void onDestroyed(WeexInstance instance);
}
