// Stand-in for the WindVane SDK: the container web view on the system engine. Pages reach plugins
// through the "__windvane__" object (nativeCall) or a "hybrid://" prompt; under Robolectric (no real
// engine) a load reports page start and finish itself.
package android.taobao.windvane.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.taobao.windvane.jsbridge.WVBridgeEngine;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

public class WVWebView extends WebView implements WVViewSupport.Host {
    static final boolean SIMULATED = "robolectric".equals(Build.FINGERPRINT);

    private final WVViewSupport support = new WVViewSupport(this);
    private final WVUIModel wvUIModel = new WVUIModel(this);
    private WebViewClient client;
    private WebChromeClient chromeClient;
    private String currentUrl;
    private boolean alive = true;

    public WVWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WVWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new WVBridgeEngine(this), "__windvane__");
        setWebViewClient(new WVWebViewClient(context));
        setWebChromeClient(new WVWebChromeClient(context));
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        this.client = client;
        super.setWebViewClient(client);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        this.chromeClient = client;
        super.setWebChromeClient(client);
    }

    @Override
    public void loadUrl(String url) {
        if (!alive || url == null) {
            return;
        }
        if (url.startsWith("javascript:")) {
            evaluateJavascript(url);
            return;
        }
        currentUrl = url;
        super.loadUrl(url);
        if (SIMULATED) {
            reportLoad(url);
        }
    }

    /**
     * This stub drops the headers and loads the plain URL, unlike WebView, whose two-argument
     * loadUrl sends them as extra HTTP request headers.
     */
    @Override
    public void loadUrl(String url, Map<String, String> headers) {
        loadUrl(url);
    }

    /** A navigation the page starts (a link): the client may take it over, else it loads. */
    public void navigate(String url) {
        if (client == null || !client.shouldOverrideUrlLoading(this, url)) {
            loadUrl(url);
        }
    }

    private void reportLoad(final String url) {
        support.post(new Runnable() {
            @Override
            public void run() {
                if (!alive) {
                    return;
                }
                if (client != null) {
                    client.onPageStarted(WVWebView.this, url, null);
                }
                if (chromeClient != null) {
                    chromeClient.onProgressChanged(WVWebView.this, 100);
                }
                if (client != null) {
                    client.onPageFinished(WVWebView.this, url);
                }
            }
        });
    }

    @Override
    public String getUrl() {
        String u = currentUrl != null ? currentUrl : super.getUrl();
        return u == null ? "" : u;
    }

    @Override
    public void refresh() {
        reload();
        if (SIMULATED && currentUrl != null) {
            reportLoad(currentUrl);
        }
    }

    @Override
    public void evaluateJavascript(String script) {
        if (!alive || script == null) {
            return;
        }
        evaluateJavascript(script.startsWith("javascript:") ? script.substring(11) : script, null);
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

    public boolean isAlive() {
        return alive;
    }

    public WVUIModel getWvUIModel() {
        return wvUIModel;
    }

    @Override
    public WVViewSupport getSupport() {
        return support;
    }

    @Override
    public void destroy() {
        if (!alive) {
            return;
        }
        alive = false;
        support.onDestroy();
        super.destroy();
    }
}
