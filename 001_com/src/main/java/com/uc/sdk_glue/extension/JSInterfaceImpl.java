/*
 * Holds the state of the JavaScript call currently being handled for one interface object, so Java
 * code inside that call can ask which route and URL invoked it. setInvokeInfo stores the route id,
 * URL id and route code and binds the callback thread on first use, with a route id of -1 meaning
 * no callback is running. getJsRoute and getUrl then work only on that thread and only while
 * inCallback is true.
 */
package com.uc.sdk_glue.extension;

import com.uc.webkit.impl.WebViewChromiumFactoryProvider;
import com.uc.webview.base.annotations.Reflection;
import com.uc.webview.export.extension.JSInterface;

import java.util.Objects;

public class JSInterfaceImpl {

    /**
     * -1 means no callback; the fields keep their last values between calls.
     */
    public int routeId = -1;
    public int urlId = -1;
    public int routeCode = -1;
    public boolean inCallback = false;
    public Thread callbackThread = null;
    public JsRoute cachedRoute = null;

    @Reflection
    public static void setInvokeInfo(Object jsi, int routeId, int urlId, int routeCode) {
        Objects.toString(jsi);
        JSInterfaceImpl impl = (JSInterfaceImpl) ((JSInterface) jsi).getImpl();
        // A new route id drops the cached route; a change of URL id or route code alone is caught
        // later in getJsRoute.
        if (impl.routeId != routeId) {
            impl.cachedRoute = null;
        }
        impl.routeId = routeId;
        impl.urlId = urlId;
        impl.routeCode = routeCode;
        final Thread currentThread = Thread.currentThread();
        // The first caller's thread becomes the callback thread; later calls from another thread
        // are caught only by the assert, which runs only when assertions are enabled.
        if (impl.callbackThread == null) {
            impl.callbackThread = currentThread;
        } else {
            assert impl.callbackThread == currentThread;
        }
        impl.inCallback = (routeId != -1);
    }

    public final JsRoute getJsRoute() {
        // The callback thread is null until setInvokeInfo has run, so calling this earlier also
        // fails the thread check.
        if (callbackThread != Thread.currentThread()) {
            throw new IllegalStateException("JSInterface.getJSRoute" + " must be called in js callback thread!");
        } else if (!inCallback) {
            throw new IllegalStateException("JSInterface.getJSRoute" + " must be called in js callback!");
        } else if (cachedRoute == null || JsRoute.getUrlId(cachedRoute) != urlId || JsRoute.getRouteCode(cachedRoute) != routeCode) {
            cachedRoute = new JsRoute(routeId, urlId, routeCode);
        }
        return cachedRoute;
    }

    // call in js callback thread
    public final String getUrl() {
        if (callbackThread != Thread.currentThread()) {
            throw new IllegalStateException("JSInterface.getUrl" + " must be called in js callback thread!");
        } else if (!inCallback) {
            throw new IllegalStateException("JSInterface.getUrl" + " must be called in js callback!");
        } else {
            // Resolves the URL id through the URL table of the WebView provider, which must be a
            // WebViewChromiumFactoryProvider for the cast to succeed.
            return ((WebViewChromiumFactoryProvider) com.uc.aosp.android.webkit.WebViewFactory.getProvider())
                    .getUrlTable().getUrl(urlId);
        }
    }
}
