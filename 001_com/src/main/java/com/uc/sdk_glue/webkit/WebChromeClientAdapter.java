/*
 * Adapts the core engine's chrome callbacks to a public WebChromeClient for one WebView: each
 * callback forwards to the client, passing the stored WebView and wrapping core objects (JS
 * results, file chooser params, permission requests, custom view callbacks) in public adapters.
 * Permission requests are recorded in a weak map from core request to adapter, so a later
 * cancellation reaches the same adapter object the client was given. onCreateWindow hands the
 * client a substitute message aimed at this adapter's handler, and converts the public transport
 * back to the core one before sending the original. Only onConsoleMessage and the two permission
 * callbacks check for a null client.
 */
package com.uc.sdk_glue.webkit;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;

import com.uc.aosp.android.webkit.CoreCustomViewCallback;
import com.uc.aosp.android.webkit.CoreFileChooserParams;
import com.uc.aosp.android.webkit.CoreJsResult;
import com.uc.aosp.android.webkit.CoreWebChromeClient;
import com.uc.aosp.android.webkit.CoreWebView;
import com.uc.aosp.android.webkit.CoreWebViewTransport;
import com.uc.webkit.impl.CorePermissionRequest;
import com.uc.webview.base.annotations.Reflection;
import com.uc.webview.export.PermissionRequest;
import com.uc.webview.export.WebChromeClient;
import com.uc.webview.export.WebView;

import org.chromium.base.utils.e_2;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

@SuppressLint({"HandlerLeak"})
public class WebChromeClientAdapter extends CoreWebChromeClient {
    // Target for the message handed to the client in onCreateWindow, so the client's sendToTarget
    // lands here (which then sends the original) rather than on the core target.
    public final Handler handler = new CreateWindowHandler();
    // Client that receives every forwarded callback; volatile so a reference written on one thread
    // is seen by the callback thread without locking.
    public volatile WebChromeClient chromeClient;
    // Created lazily on the first permission request the client does not take itself, then reused
    // for later requests on this adapter.
    public DefaultPermissionHandler permissionRequester;
    // Maps each core request to a weak reference to its adapter; the map is created on first use,
    // and once the adapter is collected the entry yields null, so a cancellation for it is
    // dropped.
    public WeakHashMap permissionRequests;
    public WebView webView;

    public WebChromeClientAdapter(WebView webView, WebChromeClient chromeClient) {
        this.webView = webView;
        this.chromeClient = chromeClient;
    }

    @Override
    public final Bitmap getDefaultVideoPoster() {
        return this.chromeClient.getDefaultVideoPoster();
    }

    @Override
    public final void onProgressChanged(int progress) {
        this.chromeClient.onProgressChanged(this.webView, progress);
    }

    @Override
    public final void getVisitedHistory(ValueCallback callback) {
        this.chromeClient.getVisitedHistory(callback);
    }

    @Override
    public final void onReceivedIcon(Bitmap bitmap) {
        this.chromeClient.onReceivedIcon(this.webView, bitmap);
    }

    @Override
    public final void onReceivedTitle(String title) {
        this.chromeClient.onReceivedTitle(this.webView, title);
    }

    @Override
    public final void onReceivedTouchIconUrl(String url, boolean precomposed) {
        this.chromeClient.onReceivedTouchIconUrl(this.webView, url, precomposed);
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (this.chromeClient != null) {
            return this.chromeClient.onConsoleMessage(consoleMessage);
        }
        return false;
    }

    @Override
    public final boolean onShowFileChooser(ValueCallback callback, CoreFileChooserParams params) {
        // A new FileChooserParamsAdapter wraps the core params on every call; the client's return
        // value is passed back unchanged.
        return this.chromeClient.onShowFileChooser(this.webView, callback, new FileChooserParamsAdapter(params));
    }

    @Override
    public final void onPermissionRequest(CorePermissionRequest request) {
        // With no client the request is denied at once, and nothing is recorded, so a later
        // cancellation for it finds no entry.
        if (this.chromeClient == null) {
            request.deny();
            return;
        }
        // One adapter per core request; the same object goes to the client or default handler and
        // is later looked up on cancellation.
        PermissionRequestAdapter adapter = new PermissionRequestAdapter(request);
        if (this.permissionRequests == null) {
            this.permissionRequests = new WeakHashMap();
        }
        this.permissionRequests.put(request, new WeakReference(adapter));
        // Fall back to the built-in prompt when the client does not override onPermissionRequest.
        if (e_2.a(WebChromeClient.class, this.chromeClient.getClass(), "onPermissionRequest",
                new Class[]{PermissionRequest.class})) {
            this.chromeClient.onPermissionRequest(adapter);
        } else {
            if (this.permissionRequester == null) {
                this.permissionRequester = new DefaultPermissionHandler(this.webView.getContext());
            }
            this.permissionRequester.handle(adapter);
        }
    }

    @Override
    public final boolean onJsAlert(String url, String message, CoreJsResult result) {
        return this.chromeClient.onJsAlert(this.webView, url, message, new JsResultAdapter(result));
    }

    @Override
    public final boolean onJsPrompt(String url, String message, String defaultValue, CoreJsResult result) {
        return this.chromeClient.onJsPrompt(this.webView, url, message, defaultValue, new JsPromptResultAdapter(result));
    }

    @Override
    public final boolean onCreateWindow(boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The incoming message's obj must be a CoreWebViewTransport; any other payload fails this
        // cast.
        CoreWebViewTransport coreTransport = (CoreWebViewTransport) resultMsg.obj;
        WebView.WebViewTransport webViewTransport = this.webView.new WebViewTransport();
        // Runs when the client sends its message, at once or later as the public contract allows.
        // A client that sets no WebView, or declines, leaves the core transport null, which
        // reports that no window was created.
        Runnable sendResult = () -> {
            if (webViewTransport.getWebView() == null) {
                coreTransport.setWebView(null);
            } else {
                // The core side receives the core view behind the client's public WebView, not the
                // public WebView itself.
                coreTransport.setWebView((CoreWebView) webViewTransport.getWebView().getCoreView());
            }
            resultMsg.sendToTarget();
        };
        // The client is given its own message carrying the public transport, so the original message
        // and its core payload stay untouched until the client sends it to this adapter's handler.
        Message obtain = Message.obtain(this.handler, sendResult);
        obtain.obj = webViewTransport;
        // Whatever the client returns is also returned to the core side.
        boolean created = this.chromeClient.onCreateWindow(this.webView, isDialog, isUserGesture, obtain);
        // A client that declines sends nothing, so the original message is sent at once and the
        // core side is not left waiting.
        if (!created) {
            sendResult.run();
        }
        return created;
    }

    @Override
    public final boolean onJsBeforeUnload(String url, String message, CoreJsResult result) {
        return this.chromeClient.onJsBeforeUnload(this.webView, url, message, new JsResultAdapter(result));
    }

    @Override
    public final void onPermissionRequestCanceled(CorePermissionRequest request) {
        Reference reference;
        PermissionRequestAdapter adapter;
        // All four must hold: a client, a map (so some request was seen), an entry for this
        // request, and an adapter not yet collected; otherwise the cancellation is ignored.
        if (this.chromeClient != null && this.permissionRequests != null && (reference = (WeakReference) this.permissionRequests.get(request)) != null && (adapter = (PermissionRequestAdapter) reference.get()) != null) {
            // Unlike a new request, a cancellation has no default handler: it reaches the client
            // only when this check passes.
            if (e_2.a(WebChromeClient.class, this.chromeClient.getClass(), "onPermissionRequestCanceled",
                    new Class[]{PermissionRequest.class})) {
                this.chromeClient.onPermissionRequestCanceled(adapter);
            }
        }
    }

    @Override
    public final void onCloseWindow() {
        this.chromeClient.onCloseWindow(this.webView);
    }

    @Override
    public final boolean onJsConfirm(String url, String message, CoreJsResult result) {
        return this.chromeClient.onJsConfirm(this.webView, url, message, new JsResultAdapter(result));
    }

    @Override
    public final void onGeolocationPermissionsHidePrompt() {
        this.chromeClient.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public final void onRequestFocus() {
        this.chromeClient.onRequestFocus(this.webView);
    }

    public final WebChromeClient getWebChromeClient() {
        return this.chromeClient;
    }

    @Override
    @Reflection
    public void onHideCustomView() {
        this.chromeClient.onHideCustomView();
    }

    @Override
    @Reflection
    public void onShowCustomView(View view, CoreCustomViewCallback callback) {
        // A null core callback becomes a null public callback; otherwise the lambda forwards
        // onCustomViewHidden to the core callback.
        this.chromeClient.onShowCustomView(view, callback == null ? null : () -> callback.onCustomViewHidden());
    }
}
