// Stand-in for the WindVane SDK: default UI client of the UC-engine container view; it answers the
// "hybrid://" bridge prompts by dispatching them to the plugins, and holds a pending file choice.
package android.taobao.windvane.extra.uc;

import android.content.Context;
import android.net.Uri;
import android.taobao.windvane.jsbridge.WVJsBridge;
import android.webkit.ValueCallback;

import com.uc.webview.export.JsPromptResult;
import com.uc.webview.export.WebChromeClient;
import com.uc.webview.export.WebView;

public class WVUCWebChromeClient extends WebChromeClient {
    protected Context mContext;
    public ValueCallback<Uri[]> mFilePathCallback;

    public WVUCWebChromeClient(Context context) {
        mContext = context;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return WVJsBridge.callPrompt(view, url, message, defaultValue, result == null ? null : () -> result.confirm(""))
                || super.onJsPrompt(view, url, message, defaultValue, result);
    }
}
