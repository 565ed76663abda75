// Stand-in for the WindVane SDK: the object a page calls ("__windvane__.nativeCall") to reach plugins.
package android.taobao.windvane.jsbridge;

import android.taobao.windvane.webview.IWVWebView;
import android.webkit.JavascriptInterface;

public class WVBridgeEngine {
    protected final IWVWebView webView;

    public WVBridgeEngine(IWVWebView webView) {
        this.webView = webView;
    }

    /** name is "Object.method"; reqId is the page's callback token. */
    @JavascriptInterface
    public void nativeCall(String name, String param, String reqId, String url) {
        if (name == null) {
            return;
        }
        int dot = name.indexOf('.');
        if (dot <= 0) {
            new WVCallBackContext(webView, reqId, name, null).error(new WVResult(WVResult.NO_METHOD));
            return;
        }
        WVCallMethodContext ctx = new WVCallMethodContext();
        ctx.webview = webView;
        ctx.method = name;
        ctx.objectName = name.substring(0, dot);
        ctx.methodName = name.substring(dot + 1);
        ctx.params = param;
        ctx.token = reqId;
        WVJsBridge.callMethod(ctx, url);
    }

    @JavascriptInterface
    public String version() {
        return "1.0";
    }
}
