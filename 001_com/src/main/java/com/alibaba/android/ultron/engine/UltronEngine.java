/*
 * Puts a WebView-based JS engine and a template manager behind one object, and passes each
 * interface call unchanged to the matching delegate. Template calls go to mTemplateManager and JS
 * calls go to mJsEngine. The constructor builds both from the same context, and they share no
 * other state here. Any rules about call order come from the delegates.
 */
package com.alibaba.android.ultron.engine;

import android.content.Context;

import com.alibaba.android.ultron.engine.js.IUltronJsEngine;
import com.alibaba.android.ultron.engine.js.JSCallBack;
import com.alibaba.android.ultron.engine.js.JSEventCallback;
import com.alibaba.android.ultron.engine.js.UltronWebViewJsEngine;
import com.alibaba.android.ultron.engine.template.ITemplateManager;
import com.alibaba.android.ultron.engine.template.TempRenderInfo;
import com.alibaba.android.ultron.engine.template.TemplateManager;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class UltronEngine implements IUltronJsEngine, ITemplateManager {

    public IUltronJsEngine mJsEngine;
    public ITemplateManager mTemplateManager;
    public Context mContext;

    public UltronEngine(Context context) {
        this.mContext = context;
        // The WebView engine throws IllegalArgumentException on a null context and binds a Handler
        // to the calling thread's looper, so construction must happen on a looper thread with a
        // non-null context.
        mJsEngine = new UltronWebViewJsEngine(context);
        mTemplateManager = new TemplateManager(context);
    }

    @Override
    public TempRenderInfo initTemplate(JSONObject templates) {
        return mTemplateManager.initTemplate(templates);
    }

    @Override
    public void resetCurrentTemplate() {
        mTemplateManager.resetCurrentTemplate();
    }

    @Override
    public TempRenderInfo renderUserData(JSONObject userData) {
        return mTemplateManager.renderUserData(userData);
    }

    @Override
    public void initJSEngine(String jsFilePath) {
        mJsEngine.initJSEngine(jsFilePath);
    }

    @Override
    public void callJSMethod(String method, List<String> args, JSCallBack jsCallBack) {
        mJsEngine.callJSMethod(method, args, jsCallBack);
    }

    @Override
    public void addJSEventCallback(String eventType, JSEventCallback jsEventCallback) {
        mJsEngine.addJSEventCallback(eventType, jsEventCallback);
    }
}
