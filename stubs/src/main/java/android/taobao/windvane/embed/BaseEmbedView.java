// Stand-in for the WindVane SDK: a native view embedded in a page (same-layer rendering); it is
// also a plugin, so the page can call it with actions.
package android.taobao.windvane.embed;

import android.content.Context;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.webview.IWVWebView;
import android.view.View;

public abstract class BaseEmbedView extends WVApiPlugin {
    protected IWVWebView webView;
    protected EmbedViewConfig params = new EmbedViewConfig();
    protected String id;
    protected View view;

    /** Called once by the manager before the view is made. */
    public boolean init(String id, String type, IWVWebView webView, EmbedViewConfig params) {
        this.id = id;
        this.webView = webView;
        if (params != null) {
            this.params = params;
        }
        if (webView != null) {
            initialize(webView.getContext(), webView);
        }
        return true;
    }

    public IWVWebView getWebView() {
        return webView;
    }

    public EmbedViewConfig getParams() {
        return params;
    }

    public String getId() {
        return id;
    }

    public abstract String getViewType();

    protected abstract View generateView(Context context);

    /** The embedded view, made on first use. */
    public View getView() {
        if (view == null && webView != null) {
            view = generateView(webView.getContext());
        }
        return view;
    }

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        return false;
    }

    public void onAttachedToWebView() {
    }

    public void onDetachedFromWebView() {
    }

    public void onParamChanged(String[] keys, String[] values) {
    }
}
