// Stand-in for the WindVane SDK: carries a JS-bridge call's success or error back to the page.
package android.taobao.windvane.jsbridge;

import android.taobao.windvane.webview.IWVWebView;

public class WVCallBackContext {
    private IWVWebView webview;
    private String token;
    private String objectName;
    private String methodName;

    public WVCallBackContext(IWVWebView webview) {
        this(webview, null, null, null);
    }

    public WVCallBackContext(IWVWebView webview, String token, String objectName, String methodName) {
        this.webview = webview;
        this.token = token;
        this.objectName = objectName;
        this.methodName = methodName;
    }

    public IWVWebView getWebview() {
        return webview;
    }

    public void setWebview(IWVWebView webview) {
        this.webview = webview;
    }

    public String getToken() {
        return token;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getMethodName() {
        return methodName;
    }

    public void success() {
        success(new WVResult());
    }

    public void success(String json) {
        callback(true, json == null || json.isEmpty() ? "{}" : json);
    }

    public void success(WVResult result) {
        if (result == null) {
            result = new WVResult();
        }
        if (result.getResult() == null) {
            result.setSuccess();
        }
        callback(true, result.toJsonString());
    }

    public void error() {
        error(new WVResult());
    }

    public void error(String json) {
        callback(false, json == null || json.isEmpty() ? "{}" : json);
    }

    public void error(WVResult result) {
        if (result == null) {
            result = new WVResult();
        }
        if (result.getResult() == null) {
            result.setResult(WVResult.FAIL);
        }
        callback(false, result.toJsonString());
    }

    public void fireEvent(String event, String data) {
        if (webview != null) {
            webview.fireEvent(event, data);
        }
    }

    /** Posts the result to the page's callback registered under this call's token. */
    protected void callback(boolean success, String json) {
        if (webview == null) {
            return;
        }
        String fn = success ? "onSuccess" : "onFailure";
        final String script = "javascript:window.__windvane__&&window.__windvane__." + fn
                + "&&window.__windvane__." + fn + "('" + escape(token == null ? "" : token) + "','"
                + escape(json) + "');";
        webview._post(new Runnable() {
            @Override
            public void run() {
                webview.evaluateJavascript(script);
            }
        });
    }

    static String escape(String s) {
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }
}
