// Stand-in for the WindVane SDK: one decoded bridge call (object, method, params, callback token).
package android.taobao.windvane.jsbridge;

import android.taobao.windvane.webview.IWVWebView;

public class WVCallMethodContext {
    public IWVWebView webview;
    public Object classinstance;
    public String objectName;
    public String methodName;
    public String method;
    public String params;
    public String token;
}
