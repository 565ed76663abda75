/*
 * Engine-side factory that hands out the engine's singletons and creates WebView instances.
 * Loading the class logs the build version, registers the core version object and records version
 * and revision values through org.chromium.base.e0. After that, the factory methods only delegate
 * to each component's static instance method or constructor, and the generic invoke hook just
 * logs.
 */
package com.uc.sdk_glue.extension;

import android.content.Context;
import android.util.AttributeSet;

import com.uc.sdk_glue.webkit.CookieManagerImpl;
import com.uc.sdk_glue.webkit.GeolocationPermissionsImpl;
import com.uc.sdk_glue.webkit.MimeTypeMapImpl;
import com.uc.sdk_glue.webkit.ServiceWorkerControllerImpl;
import com.uc.sdk_glue.webkit.WebStorageImpl;
import com.uc.sdk_glue.webkit.WebViewDatabaseImpl;
import com.uc.sdk_glue.webkit.WebViewImpl;
import com.uc.webview.base.Log;
import com.uc.webview.base.annotations.Reflection;
import com.uc.webview.internal.interfaces.ICookieManager;
import com.uc.webview.internal.interfaces.ICoreFactory;
import com.uc.webview.internal.interfaces.IGeolocationPermissions;
import com.uc.webview.internal.interfaces.IMimeTypeMap;
import com.uc.webview.internal.interfaces.ISdk2Core;
import com.uc.webview.internal.interfaces.IServiceWorkerController;
import com.uc.webview.internal.interfaces.IWebStorage;
import com.uc.webview.internal.interfaces.IWebView;
import com.uc.webview.internal.interfaces.IWebViewDatabase;

import java.util.Arrays;
import java.util.Map;

public class CoreFactoryImpl implements ICoreFactory {

    static {
        // The version string joins the version and the build stamp with an underscore; the
        // revision appears only in the log line and the second recorded value.
        final String v = String.format("%s_%s", "5.6.0.9", "231009171623");
        Log.rInfo("CoreFactoryImpl", "ucCoreImplVersion: " + v + "_4bc4cbbb77416615938ce1edc4df08c4bd5c89d0");
        CoreVersionImpl.instance(); // registers the ICoreVersion instance
        // Failures while recording these values are printed and swallowed, so class initialization
        // and the factory still complete.
        try {
            org.chromium.base.e0.a("ucCoreImplVersion", v);
            org.chromium.base.e0.a("ucCoreImplRevision", "4bc4cbbb77416615938ce1edc4df08c4bd5c89d0");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The int argument is ignored.
     */
    public CoreFactoryImpl(int i) {
        this();
    }

    public CoreFactoryImpl() {}

    @Reflection
    public static CoreFactoryImpl instance() {
        // Returns the single instance held by CoreFactoryHolder rather than a new object.
        return CoreFactoryHolder.INSTANCE;
    }

    @Override
    public final int getCoreType() {
        return 3;
    }

    @Override
    public final ISdk2Core getSdk2CoreHost() {
        // reading the field initializes Sdk2CoreImpl first
        int initMarker = Sdk2CoreImpl.initMarker;
        return Sdk2CoreHolder.INSTANCE;
    }

    @Override
    public final ICookieManager getCookieManager() {
        return CookieManagerImpl.instance();
    }

    @Override
    public final IWebStorage getWebStorage() {
        return WebStorageImpl.instance();
    }

    @Override
    public final IGeolocationPermissions getGeolocationPermissions() {
        return GeolocationPermissionsImpl.instance();
    }

    @Override
    public final IWebViewDatabase getWebViewDatabase(Context context) {
        // Unlike the other getters, the database accessor takes a Context and passes it on to
        // WebViewDatabaseImpl.instance.
        return WebViewDatabaseImpl.instance(context);
    }

    @Override
    public final IServiceWorkerController getServiceWorkerController() {
        return ServiceWorkerControllerImpl.instance();
    }

    @Override
    public final IMimeTypeMap getMimeTypeMap() {
        return MimeTypeMapImpl.instance();
    }

    @Override
    public final IWebView createWebView(Context context) {
        // Same as the three-argument form with null attributes and a null map.
        return new WebViewImpl(context, null, null);
    }

    @Override
    public final IWebView createWebView(Context context, AttributeSet attrs, Map ndps) {
        return new WebViewImpl(context, attrs, ndps);
    }

    @Override
    public final Object invoke(int id, Object[] params) {
        // Every id is only logged together with its parameters, and the result is always null.
        Log.d("CoreFactoryImpl", "invoke.case.id: " + id + " params: " + Arrays.toString(params));
        return null;
    }
}
