// Stand-in for the WindVane SDK: default UI client of the system-engine container view; it answers
// the "hybrid://" bridge prompts by dispatching them to the plugins.
package android.taobao.windvane.webview;

import android.content.Context;
import android.taobao.windvane.jsbridge.WVJsBridge;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WVWebChromeClient extends WebChromeClient {
    protected Context mContext;

    public WVWebChromeClient(Context context) {
        mContext = context;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return WVJsBridge.callPrompt(view, url, message, defaultValue, result == null ? null : () -> result.confirm(""))
                || super.onJsPrompt(view, url, message, defaultValue, result);
    }
}
