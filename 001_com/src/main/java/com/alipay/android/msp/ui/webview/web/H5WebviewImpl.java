/*
 * Wraps an IWebView from WebViewFactory together with a JsBridgeImpl, a JsScriptLoader and an
 * H5PluginManager behind the IH5WebView interface. The constructor builds the view, configures its
 * settings and installs client proxies that hold this instance and the bridge. It then negotiates
 * the bridge policy, drops legacy JS interfaces on API 11–16, and finally sets the user agent,
 * long-press handling and reflectively created plugins. URLs that AliAutoLoginManager flags go
 * through auto-login and load only on result code "1000". destroy releases the plugins, then the
 * bridge, then the view, leaving mContext and mWebView null; methods that delegate to mWebView
 * then throw NullPointerException.
 */
package com.alipay.android.msp.ui.webview.web;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ValueCallback;

import com.alibaba.fastjson.JSONObject;
import com.alipay.android.msp.ui.webview.auth.AliAutoLoginManager;
import com.alipay.android.msp.ui.webview.auth.AutoLoginCallback;
import com.alipay.android.msp.ui.webview.auth.AutoLoginResult;
import com.alipay.android.msp.ui.webview.jsbridge.H5Event;
import com.alipay.android.msp.ui.webview.jsbridge.JsBridgeImpl;
import com.alipay.android.msp.ui.webview.jsbridge.JsScriptLoader;
import com.alipay.android.msp.ui.webview.plugin.H5Plugin;
import com.alipay.android.msp.ui.webview.plugin.H5PluginManager;
import com.alipay.android.msp.utils.LogUtil;

import java.lang.reflect.Constructor;
import java.util.Map;

/**
 * 基于WebView 和 ThirdPartyJsBridge
 * 架构方案提供统一接口
 *
 */
public class H5WebviewImpl implements IH5WebView {
    /**
     * Cleared in destroy; getContext does not read this field but asks the view for its context.
     */
    public Context mContext;

    /**
     * WebView扩展接口类
     */
    public IWebView mWebView;
    /**
     * JsBridge脚本文件加载类对象
     */
    public JsScriptLoader mJsScriptLoader;
    /**
     * H5Plugin管理类
     */
    public H5PluginManager mH5PluginManager;
    /**
     * JsBridge对象
     */
    public JsBridgeImpl mJsBridge;
    /**
     * H5WebView使用方，传入的参数
     */
    public Bundle mParams;

    public H5WebviewImpl(Context context, Bundle params) {
        this.mContext = context;
        this.mParams = params;

        // 创建WebView
        String useSysWebViewStr = "no";
        // Only the exact string "yes" selects the system web view. A null bundle, a missing key or
        // a value like "YES" all yield false, because equals is case-sensitive.
        if (mParams != null) {
            useSysWebViewStr = mParams.getString("useSysWebView", "no");
        }
        mWebView = WebViewFactory.inst().createWebView(mContext, "yes".equals(useSysWebViewStr));

        // 创建JsScriptLoader
        mJsScriptLoader = new JsScriptLoader();

        // 创建H5PluginManager
        mH5PluginManager = new H5PluginManager();

        // 创建JsBridge
        mJsBridge = new JsBridgeImpl(this);

        /* 初始化WebView*/
        IWebSettings webSettings = mWebView.getWebSettings();
        // Settings are applied to the freshly created view before the client proxies and bridge
        // policy are set.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSavePassword(false);

        // 设置WebViewClent，WebViewClentProxy
        setWebViewClient(new WebViewClientProxy(this));
        // 设置WebChromeClent，WebChromeClientProxy
        setWebChromeClient(new WebChromeClientProxy(this, mJsBridge));

        // 协商JsBridge注入方式
        H5BridgePolicy.negotiate();

        // remove the vulnerability interface on API before 17
        if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 17) {
            // Runs only for SDK levels 11 through 16. Each removal goes through this class's
            // removeJavascriptInterface, which forwards to mWebView.
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        }

        // These run last so that mWebView, the bridge and the plugin manager already exist;
        // plugins are built with this instance, so they see a configured view.
        initUserAgent();
        initView(params);
        initH5Plugins();
    }

    /**
     * Hands the callback to the manager. If that call throws synchronously, the callback is
     * invoked here with code "1001", which the loadUrl callbacks treat as failure, so nothing is
     * loaded.
     */
    private void autoLogin(final String url, final AutoLoginCallback autoLoginCallback) {
        try {
            AliAutoLoginManager.inst().autoLoginAlipay(mContext, false,
                    autoLoginCallback);
        } catch (Throwable e) {
            if (autoLoginCallback != null) {
                AutoLoginResult result = new AutoLoginResult();
                result.resultCode = "1001";
                autoLoginCallback.onAutoLogin(result);
            }
            LogUtil.printExceptionStackTrace(e);
        }
    }

    /**
     * 销毁WebView
     */
    private void destroyWebView() {
        // Makes a second destroy stop here, since mWebView was nulled by the first one.
        if (mWebView == null) {
            return;
        }
        try {
            // Goes through this class's loadUrl, so the blank URL is also checked by canAutoLogin
            // before it reaches the view. Reload and detaching the view from its parent follow,
            // and any error is only logged.
            loadUrl("about:blank");

            reload();

            View view = mWebView.getView();
            ViewParent viewParent = view.getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(view);
            }

        } catch (Throwable e) {
            LogUtil.printExceptionStackTrace(e);
        }
        // Reached even when the blanking or detaching above threw, so the view is always destroyed
        // and the field cleared.
        mWebView.destroy();
        mWebView = null;
    }

    /**
     * The class must have a public constructor taking IH5WebView. A missing class, a missing
     * constructor or a failed cast is logged and returns null, which register ignores.
     */
    private H5Plugin getPluginForH5(final String clazz) {
        try {
            Class<?> aClass = Class.forName(clazz);
            Constructor<?> constructor = aClass.getConstructor(IH5WebView.class);
            return (H5Plugin) constructor.newInstance(this);
        } catch (Throwable e) {
            LogUtil.printExceptionStackTrace(e);
        }
        return null;
    }

    /**
     * 注册H5Plugin
     */
    private void initH5Plugins() {
        // H5BridgePlugin
        register(getPluginForH5("com.alipay.android.msp.ui.webview.plugin.H5BridgePlugin"));
        // H5AutoLoginPlugin
        register(getPluginForH5("com.alipay.android.msp.ui.webview.plugin.H5AutoLoginPlugin"));
        // H5SchemePlugin
        register(getPluginForH5("com.alipay.android.msp.ui.webview.plugin.H5SchemePlugin"));
        // H5RpcPlugin
        register(getPluginForH5("com.alipay.android.msp.ui.webview.plugin.H5RpcPlugin"));
        // H5NotifyPlugin
        register(getPluginForH5("com.alipay.android.msp.ui.webview.plugin.H5NotifyPlugin"));
        // H5ToastPlugin
        register(getPluginForH5("com.alipay.android.msp.ui.webview.plugin.H5ToastPlugin"));

        // MtopPlugin
        register(getPluginForH5("com.alipay.android.msp.ui.webview.plugin.H5MtopPlugin"));
    }

    private void initUserAgent() {
        try {
            // 设置UserAgent字段
            IWebSettings settings = mWebView.getWebSettings();
            String userAgent = settings.getUserAgentString();
            userAgent += " AlipaySDK_mini/10.8.46.2";
            String clientVersion = H5Utils.getClientVersion(mContext);
            userAgent += " AliApp(TB/" + clientVersion + ") TaobaoClient/" + clientVersion
                    + " Language/zh-Hans";
            settings.setUserAgentString(userAgent);
        } catch (Throwable e) {
            LogUtil.printExceptionStackTrace(e);
        }
    }

    private void initView(Bundle bundle) {
        // A null bundle skips the listener, leaving the view's default long-press behaviour.
        if (bundle == null) {
            return;
        }
        // 默认禁止长按事件
        mWebView.getView().setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long click, so no default long-press action follows.
                return true;
            }
        });

    }

    @Override
    public void callJsBack(JSONObject jsonObject, String callbackId) {
        // The false flag asks the bridge to treat the callback as finished;
        // callJsBackWithCallbackKept passes true instead.
        mJsBridge.callJsBack(jsonObject, callbackId, false);

    }

    @Override
    public void callJsBackWithCallbackKept(JSONObject jsonObject, String callbackId) {
        mJsBridge.callJsBack(jsonObject, callbackId, true);
    }

    @Override
    public void destroy() {
        // 释放H5PluginManager
        mH5PluginManager.onDestroy();
        // 释放JsBridge
        mJsBridge.onDestroy();
        // 销毁WebView
        destroyWebView();

        // 释放Context
        mContext = null;
    }

    @Override
    public boolean dispatchEvent(H5Event event) {
        // Passes mContext, which is null once destroy has run.
        return mH5PluginManager.dispatch(mContext, event);
    }

    @Override
    public void evaluateJavascript(String js, ValueCallback<String> resultCallback) {
        mWebView.evaluateJavascript(js, resultCallback);
    }

    @Override
    public Context getContext() {
        return mWebView.getView().getContext();
    }

    @Override
    public int getCoreType() {
        return mWebView.getCoreType();
    }

    /**
     * 返回来自外部的Bundle数据
     */
    @Override
    public Bundle getParams() {
        return mParams;
    }

    @Override
    public String getUrl() {
        return mWebView.getUrl();
    }

    @Override
    public View getView() {
        return mWebView.getView();
    }

    @Override
    public IWebSettings getWebSettings() {
        return mWebView.getWebSettings();
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        mWebView.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
                                    String historyUrl) {
        mWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void loadJsBridge() {
        mJsScriptLoader.loadJsBridge(this);
    }

    @Override
    public void loadUrl(final String url) {
        // When login is needed, the page load happens inside the callback, possibly later. A null
        // result or any code other than "1000", including the "1001" from a failed autoLogin call,
        // drops the load without notice.
        if (AliAutoLoginManager.inst().canAutoLogin(url)) {
            // 如果需要登录，则先执行自动登录流程
            autoLogin(url, new AutoLoginCallback() {
                @Override
                public void onAutoLogin(AutoLoginResult result) {
                    if (result != null && TextUtils.equals(result.resultCode, "1000")) {
                        mWebView.loadUrl(url);
                    }
                }
            });
        } else {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void register(H5Plugin plugin) {
        // Skips the null that getPluginForH5 returns when reflection fails, so one missing plugin
        // does not stop the rest from registering.
        if (plugin == null) {
            return;
        }
        mH5PluginManager.register(plugin);
    }

    @Override
    public void reload() {
        mWebView.reload();
    }

    @Override
    public void removeJavascriptInterface(String name) {
        mWebView.removeJavascriptInterface(name);
    }

    @Override
    public void resetJsBridge() {
        mJsScriptLoader.resetJsBridge();
    }

    @Override
    public void setWebChromeClient(com.alipay.android.app.ui.webview.web.IWebChromeClient webChromeClient) {
        mWebView.setWebChromeClient(webChromeClient);
    }

    @Override
    public void setWebViewClient(IWebViewClient webViewClient) {
        mWebView.setWebViewClient(webViewClient);
    }

    @Override
    public void callJsBack(org.json.JSONObject jsonObject, String callbackId) {
        // The org.json overload uses the same not-kept flag as the fastjson version.
        mJsBridge.callJsBack(jsonObject, callbackId, false);
    }

    @Override
    public void loadUrl(final String url, final Map<String, String> headerMap) {
        // Same auto-login gate as the single-argument loadUrl; the header map is passed to the
        // view only after a "1000" result, or immediately when no login is needed.
        if (AliAutoLoginManager.inst().canAutoLogin(url)) {
            // 如果需要登录，则先执行自动登录流程
            autoLogin(url, new AutoLoginCallback() {
                @Override
                public void onAutoLogin(AutoLoginResult result) {
                    if (result != null && TextUtils.equals(result.resultCode, "1000")) {
                        mWebView.loadUrl(url, headerMap);
                    }
                }
            });
        } else {
            mWebView.loadUrl(url, headerMap);
        }
    }
}
