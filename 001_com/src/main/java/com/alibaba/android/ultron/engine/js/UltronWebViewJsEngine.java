/*
 * Runs JavaScript in a WebView and passes results and events back to Java. init loads the given
 * URL once, exposes a bridge object named ultronEngine, and sets STATE_FINISHED when the page
 * finishes loading. Until then, callJSMethod retries every 100 ms on mHandler. After that it
 * builds a javascript: call string, evaluates it, and unwraps the JSON result for the JSCallBack.
 * Page events come back through onJsEvent, which dispatches them by key from mJsEventMap.
 */
package com.alibaba.android.ultron.engine.js;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UltronWebViewJsEngine implements IUltronJsEngine {

    public WebView webView;
    public Context mContext;
    public Handler mHandler;

    public InitState mInitState = InitState.STATE_INITIAL;
    public Map<String, JSEventCallback> mJsEventMap = new HashMap<>();

    public UltronWebViewJsEngine(Context context) {
        if(context == null) {
            throw new IllegalArgumentException("UltronJsEngine context is null");
        }
        this.mContext = context;
        // Bound to the constructing thread's looper, which must exist; every retry and
        // cross-thread call is posted here.
        this.mHandler = new Handler(Looper.myLooper());
    }

    @Override
    public void initJSEngine(String jsFilePath) {
        this.init(jsFilePath);
    }

    @Override
    public void addJSEventCallback(String key, JSEventCallback jsEventCallback) {
        if(TextUtils.isEmpty(key)) {
            return;
        }
        // A later registration replaces any earlier one for the same key; a null callback is
        // stored and later skipped with a log.
        mJsEventMap.put(key, jsEventCallback);
    }

    public final void init(String jsFilePath) {
        // Makes init one-shot, so later calls are ignored even when they pass a different path.
        if(mInitState != InitState.STATE_INITIAL) {
            return;
        }
        mInitState = InitState.STATE_INITING;
        loopTime = 0;
        webView = new WebView(mContext);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        Log.e("js", "jsFilePath is: " + jsFilePath);
        webView.loadUrl(jsFilePath);
        webView.addJavascriptInterface(new UltronEngineJsInterface(), "ultronEngine");
        // onPageFinished is the only place that sets STATE_FINISHED, which lets pending
        // callJSMethod retries go through.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mInitState = InitState.STATE_FINISHED;
            }
        });
    }

    /**
     * Shared by calls made before init starts and reset when it starts; after ten such retries in
     * total they are dropped without a callback. Calls made while the page loads retry until it
     * finishes.
     */
    public int loopTime = 0;
    @Override
    public void callJSMethod(final String method, final List<String> args, final JSCallBack jsCallBack) {
        if(method == null) {
            throw new IllegalArgumentException("method can not be null");
        }
        if(mInitState != InitState.STATE_FINISHED) {
            // Not ready yet: the same arguments are re-submitted after 100 ms, and that re-entry
            // schedules the next retry if the engine is still not finished, so each pending call
            // has one runnable queued at a time.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loopTime ++;
                    Log.i("js", "loopTime: " + loopTime);
                    if(loopTime > 10 && mInitState != InitState.STATE_INITING) {
                        return;
                    }
                    callJSMethod(method, args, jsCallBack);
                }//每隔100ms重试一次，直到初始化结束
            }, 100);
            return;
        }
        // Ready: runs inline when already on the handler's thread, otherwise posts, so evaluation
        // always happens on that thread.
        if(mHandler.getLooper() == Looper.myLooper()) {
            callJsMethodInteral(method, args, jsCallBack);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callJsMethodInteral(method, args, jsCallBack);
                }
            });
        }
    }

    /**
     * Example: method f with args [a'b, null] yields javascript:f('a\'b','null'). A null arg
     * becomes the string 'null', not JS null, and null or empty args yield f().
     */
    public final void callJsMethodInteral(String method, List<String> args, final JSCallBack<String> jsCallBack) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(method).append("(");
        if(args != null && args.size() > 0) {
            for(String arg : args) {
                if(arg == null) {
                    stringBuilder.append("'null'").append(",");
                    continue;
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", arg);
                //转义
                String value = jsonObject.toJSONString();
                // The prefix {"data":" is 9 characters and the suffix "} is 2, so this keeps only
                // the JSON-escaped string body, with quotes, backslashes and control characters
                // already escaped.
                value = value.substring(9, value.length() - 2);
                //参数放在单引号里，单引号也要转义
                value = value.replace("'", "\\'");
                stringBuilder.append("'").append(value).append("'").append(",");
            }
            stringBuilder = stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
        }
        stringBuilder.append(")");
        String jsScript = String.format("javascript:%s", stringBuilder.toString());
        Log.e("js", "run jsScript: " + jsScript);
        webView.evaluateJavascript(jsScript, new ValueCallback<String>() {
            //js方法的return 返回值 会在这里回调
            @Override
            public void onReceiveValue(String value) {
                //因为使用evaluateJavascript方法返回的是json，所以我们解析一下。
                value = "{\"data\":" + value + "}";
                // The raw result is JSON text, and wrapping it lets any JSON value parse. For
                // example, a returned "ok" arrives quoted and comes out as ok, 3 becomes "3", and
                // null or undefined gives a null string.
                JSONObject jsonObject = JSON.parseObject(value);
                value = jsonObject.getString("data");
                Log.e("js", "value:" + value);
                if(jsCallBack != null) {
                    jsCallBack.onReceiveValue(value);
                }
            }
        });
    }

    //与js交互的接口
    public class UltronEngineJsInterface {

        /**
         * Page script calls this as ultronEngine.onJsEvent(key, msg) on a WebView bridge thread,
         * not on mHandler's thread, so the callbacks run there.
         */
        @JavascriptInterface
        public void onJsEvent(String key, String msg){
            Log.e("js", "onJsEvent,key: " + key + ",msg: " + msg);
            if(mJsEventMap.containsKey(key)) {
                JSEventCallback jsEvent = mJsEventMap.get(key);
                if(jsEvent == null) {
                    Log.e("js", "onJsEvent,key: " + key + " ,jsEvent is null");
                    return;
                }
                jsEvent.onJSEvent(msg);
            } else {
                Log.e("js", "onJsEvent,key: " + key + " is not exits");
            }
        }

        @JavascriptInterface
        public void log(String msg) {
            Log.e("js", "log in js: " + msg);
        }
    }

    /**
     * INITIAL becomes INITING in init and becomes FINISHED when the page load completes.
     */
    public enum InitState {
        //初始化
        STATE_INITIAL,
        //正在初始化
        STATE_INITING,
        //初始化结束
        STATE_FINISHED
    }

}
