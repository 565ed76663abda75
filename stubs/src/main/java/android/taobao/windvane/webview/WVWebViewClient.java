// Stand-in for the WindVane SDK: default page-loading client of the system-engine container view. As the container
// does, a tel: link is no page: it goes to the system dialer and the page stays.
package android.taobao.windvane.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WVWebViewClient extends WebViewClient {
    protected Context mContext;

    public WVWebViewClient(Context context) {
        mContext = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return dial(view != null ? view.getContext() : mContext, url);
    }

    /** Hands a tel: link to the system dialer; true when the link was one (it is then not loaded). */
    public static boolean dial(Context context, String url) {
        if (url == null || !url.startsWith("tel:") || context == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w("WindVane", "no dialer for " + url, e);
        }
        return true;
    }
}
