// Stand-in for the UC web engine (U4 core): a web view that hosts the system web view as its core and
// speaks UC's client types. Under Robolectric (no real engine) a load reports page start and finish itself.
package com.uc.webview.export;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * Wraps an android.webkit.WebView as its core and turns its callbacks into UC client calls; under
 * Robolectric the core fires none, so loadUrl and reload post a started, 100% progress and
 * finished sequence on the main thread themselves.
 */
public class WebView extends FrameLayout {
    static final boolean SIMULATED = "robolectric".equals(Build.FINGERPRINT);

    private final android.webkit.WebView core;
    private final WebSettings settings;
    private WebViewClient client = new WebViewClient();
    private WebChromeClient chromeClient = new WebChromeClient();
    private String url;
    private String originalUrl;
    private boolean destroyed;

    public WebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        core = new android.webkit.WebView(context);
        settings = new WebSettings(core.getSettings());
        addView(core, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        core.setWebViewClient(new CoreClient());
        core.setWebChromeClient(new CoreChromeClient());
    }

    public View getCoreView() {
        return core;
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void setWebViewClient(WebViewClient client) {
        this.client = client == null ? new WebViewClient() : client;
    }

    public WebViewClient getWebViewClient() {
        return client;
    }

    public void setWebChromeClient(WebChromeClient client) {
        this.chromeClient = client == null ? new WebChromeClient() : client;
    }

    public WebChromeClient getWebChromeClient() {
        return chromeClient;
    }

    public void setDownloadListener(DownloadListener listener) {
        core.setDownloadListener(listener);
    }

    public void loadUrl(String url) {
        if (destroyed || url == null) {
            return;
        }
        if (url.startsWith("javascript:")) {
            evaluateJavascript(url.substring("javascript:".length()), null);
            return;
        }
        this.url = url;
        // Kept from the first loadUrl only, so getOriginalUrl gives the first page ever loaded,
        // whereas the system view gives the current page's URL before redirects.
        if (originalUrl == null) {
            originalUrl = url;
        }
        core.loadUrl(url);
        if (SIMULATED) {
            reportLoad(url);
        }
    }

    /**
     * The headers are dropped, unlike the system loadUrl, which sends them with the request.
     */
    public void loadUrl(String url, Map<String, String> headers) {
        loadUrl(url);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        core.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    /** A navigation the page starts (a link): the client may take it over, else it loads. */
    public void navigate(String url) {
        if (!client.shouldOverrideUrlLoading(this, url)) {
            loadUrl(url);
        }
    }

    private void reportLoad(final String loaded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                client.onPageStarted(WebView.this, loaded, null);
                chromeClient.onProgressChanged(WebView.this, 100);
                client.onPageFinished(WebView.this, loaded);
            }
        });
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        if (destroyed || script == null) {
            return;
        }
        if (script.startsWith("javascript:")) {
            script = script.substring("javascript:".length());
        }
        core.evaluateJavascript(script, callback);
    }

    public void addJavascriptInterface(Object object, String name) {
        core.addJavascriptInterface(object, name);
    }

    public void removeJavascriptInterface(String name) {
        core.removeJavascriptInterface(name);
    }

    /** The current URL; "" before anything was loaded. */
    public String getUrl() {
        // A URL from loadUrl or a page start wins over the core's own, and the system view would
        // give null rather than "" here.
        String u = url != null ? url : core.getUrl();
        return u == null ? "" : u;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getTitle() {
        return core.getTitle();
    }

    public void reload() {
        // Only pages opened by loadUrl reload: content from loadDataWithBaseURL leaves url null,
        // so nothing happens where the system view would reload it.
        if (url != null) {
            core.reload();
            if (SIMULATED) {
                reportLoad(url);
            }
        }
    }

    public boolean canGoBack() {
        return core.canGoBack();
    }

    public void goBack() {
        core.goBack();
        url = core.getUrl();
    }

    public void clearHistory() {
        core.clearHistory();
    }

    public void clearCache(boolean includeDiskFiles) {
        core.clearCache(includeDiskFiles);
    }

    public void stopLoading() {
        core.stopLoading();
    }

    public void onPause() {
        core.onPause();
    }

    public void onResume() {
        core.onResume();
    }

    public boolean isDestroied() {
        return destroyed;
    }

    public void destroy() {
        if (destroyed) {
            return;
        }
        // Once set, loadUrl, evaluateJavascript and the simulated load callbacks are skipped
        // quietly, while other calls still reach the destroyed core.
        destroyed = true;
        removeAllViews();
        core.destroy();
    }

    private final class CoreClient extends android.webkit.WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String u) {
            return client.shouldOverrideUrlLoading(WebView.this, u);
        }

        @Override
        public void onPageStarted(android.webkit.WebView view, String u, Bitmap favicon) {
            url = u;
            client.onPageStarted(WebView.this, u, favicon);
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String u) {
            client.onPageFinished(WebView.this, u);
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
            client.onReceivedError(WebView.this, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpError(android.webkit.WebView view, android.webkit.WebResourceRequest request,
                                        android.webkit.WebResourceResponse errorResponse) {
            client.onReceivedHttpError(WebView.this, wrap(request), errorResponse == null ? null
                    : new WebResourceResponse(errorResponse.getMimeType(), errorResponse.getEncoding(),
                    errorResponse.getStatusCode(), errorResponse.getReasonPhrase(),
                    errorResponse.getResponseHeaders(), errorResponse.getData()));
        }

        @Override
        public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view,
                                                                         android.webkit.WebResourceRequest request) {
            WebResourceResponse r = client.shouldInterceptRequest(WebView.this, wrap(request));
            return r == null ? null : r.toSystem();
        }
    }

    private static WebResourceRequest wrap(final android.webkit.WebResourceRequest r) {
        if (r == null) {
            return null;
        }
        final Map<String, String> headers = r.getRequestHeaders() == null
                ? new java.util.HashMap<String, String>() : new java.util.HashMap<>(r.getRequestHeaders());
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return r.getUrl(); }
            @Override public boolean isForMainFrame() { return r.isForMainFrame(); }
            @Override public boolean hasGesture() { return r.hasGesture(); }
            @Override public String getMethod() { return r.getMethod(); }
            @Override public Map<String, String> getRequestHeaders() { return headers; }
        };
    }

    private final class CoreChromeClient extends android.webkit.WebChromeClient {
        @Override
        public boolean onJsAlert(android.webkit.WebView view, String u, String message, android.webkit.JsResult result) {
            return chromeClient.onJsAlert(WebView.this, u, message, new JsResult(result));
        }

        @Override
        public boolean onJsConfirm(android.webkit.WebView view, String u, String message, android.webkit.JsResult result) {
            return chromeClient.onJsConfirm(WebView.this, u, message, new JsResult(result));
        }

        @Override
        public boolean onJsPrompt(android.webkit.WebView view, String u, String message, String defaultValue,
                                  android.webkit.JsPromptResult result) {
            return chromeClient.onJsPrompt(WebView.this, u, message, defaultValue, new JsPromptResult(result));
        }

        @Override
        public void onReceivedTitle(android.webkit.WebView view, String title) {
            chromeClient.onReceivedTitle(WebView.this, title);
        }

        @Override
        public void onProgressChanged(android.webkit.WebView view, int newProgress) {
            chromeClient.onProgressChanged(WebView.this, newProgress);
        }

        @Override
        public boolean onShowFileChooser(android.webkit.WebView view, ValueCallback<Uri[]> callback,
                                         final android.webkit.WebChromeClient.FileChooserParams p) {
            return chromeClient.onShowFileChooser(WebView.this, callback, new WebChromeClient.FileChooserParams() {
                @Override public int getMode() { return p.getMode(); }
                @Override public String[] getAcceptTypes() { return p.getAcceptTypes(); }
                @Override public boolean isCaptureEnabled() { return p.isCaptureEnabled(); }
                @Override public CharSequence getTitle() { return p.getTitle(); }
                @Override public String getFilenameHint() { return p.getFilenameHint(); }
                @Override public android.content.Intent createIntent() { return p.createIntent(); }
            });
        }
    }
}
