// Stand-in for the WindVane SDK: the container web view on the UC engine (here the UC stand-in
// over the system web view). Pages reach plugins through "__windvane__" (nativeCall) or a
// "hybrid://" prompt.
package android.taobao.windvane.extra.uc;

import android.content.Context;
import android.taobao.windvane.jsbridge.WVBridgeEngine;
import android.taobao.windvane.webview.WVUIModel;
import android.taobao.windvane.webview.WVViewSupport;
import android.util.AttributeSet;

import com.uc.webview.export.WebView;

public class WVUCWebView extends WebView implements WVViewSupport.Host {
    private final WVViewSupport support = new WVViewSupport(this);
    private final WVUIModel wvUIModel = new WVUIModel(this);
    private boolean longPressSaveImage = true;
    private boolean useTaobaoNetwork = true;
    private boolean live = true;

    public WVUCWebView(Context context) {
        this(context, null);
    }

    public WVUCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new WVBridgeEngine(this), "__windvane__");
        setWebViewClient(new WVUCWebViewClient(context));
        setWebChromeClient(new WVUCWebChromeClient(context));
    }

    private static volatile boolean staticInited;

    /** One-time engine set-up before the first view; the system engine needs none. */
    public static void staticInitializeOnce() {
        staticInited = true;
    }

    public void setLongPressSaveImage(boolean enable) {
        longPressSaveImage = enable;
    }

    /** Whether requests go through the maker's network library; kept only (the system stack loads). */
    public void setUseTaobaoNetwork(boolean use) {
        useTaobaoNetwork = use;
    }

    public boolean isLive() {
        return live;
    }

    public WVUIModel getWvUIModel() {
        return wvUIModel;
    }

    @Override
    public WVViewSupport getSupport() {
        return support;
    }

    @Override
    public void refresh() {
        reload();
    }

    @Override
    public void evaluateJavascript(String script) {
        evaluateJavascript(script, null);
    }

    @Override
    public String getUserAgentString() {
        return getSettings().getUserAgentString();
    }

    @Override
    public void setUserAgentString(String ua) {
        getSettings().setUserAgentString(ua);
    }

    @Override
    public void onPause() {
        super.onPause();
        support.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        support.onResume();
    }

    @Override
    public void destroy() {
        if (!live) {
            return;
        }
        live = false;
        support.onDestroy();
        super.destroy();
    }
}
