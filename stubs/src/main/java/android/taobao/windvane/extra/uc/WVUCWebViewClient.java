// Stand-in for the WindVane SDK: default page-loading client of the UC-engine container view. As the container
// does, a tel: link is no page: it goes to the system dialer and the page stays.
package android.taobao.windvane.extra.uc;

import android.content.Context;
import android.taobao.windvane.webview.WVWebViewClient;

import com.uc.webview.export.WebView;
import com.uc.webview.export.WebViewClient;

public class WVUCWebViewClient extends WebViewClient {
    protected Context mContext;

    public WVUCWebViewClient(Context context) {
        mContext = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return WVWebViewClient.dial(view != null ? view.getContext() : mContext, url);
    }
}
