/*
 * Contract for a JS engine: load a script source, register callbacks per event key, and invoke JS
 * functions with string arguments.
 */
package com.alibaba.android.ultron.engine.js;

import java.util.List;

public interface IUltronJsEngine {

    void initJSEngine(String jsFilePath);

    void addJSEventCallback(String eventType, JSEventCallback jsEventCallback);

    void callJSMethod(String method, List<String> args, JSCallBack jsCallBack);

}
