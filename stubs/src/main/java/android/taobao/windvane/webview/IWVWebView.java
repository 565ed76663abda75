// Stand-in for the WindVane SDK: the interface both web views of the container (system and UC) implement.
package android.taobao.windvane.webview;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.ValueCallback;

public interface IWVWebView {
    void loadUrl(String url);

    boolean _post(Runnable runnable);

    void refresh();

    String getUrl();

    void evaluateJavascript(String script);

    void evaluateJavascript(String script, ValueCallback<String> resultCallback);

    boolean back();

    void fireEvent(String event, String data);

    String getDataOnActive();

    void setDataOnActive(String data);

    View getView();

    void showLoadingView();

    void hideLoadingView();

    void clearCache();

    void addJsObject(String name, Object instance);

    Object getJsObject(String name);

    Context _getContext();

    Context getContext();

    String getUserAgentString();

    void setUserAgentString(String ua);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
