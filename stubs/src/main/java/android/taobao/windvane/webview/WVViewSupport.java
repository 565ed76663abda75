// Stand-in for the WindVane SDK: the state both container web views share (plugin instances per
// view, page data, main-thread posting, events to the page), and the list of live views.
package android.taobao.windvane.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVPluginManager;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public final class WVViewSupport {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<IWVWebView> LIVE = Collections.newSetFromMap(new WeakHashMap<IWVWebView, Boolean>());

    /** A container web view (either engine): the calls both answer alike, through its support and UI model. */
    public interface Host extends IWVWebView {
        WVViewSupport getSupport();

        WVUIModel getWvUIModel();

        boolean canGoBack();

        void goBack();

        void clearCache(boolean includeDiskFiles);

        @Override
        default boolean _post(Runnable runnable) {
            return getSupport().post(runnable);
        }

        @Override
        default boolean back() {
            if (canGoBack()) {
                goBack();
                return true;
            }
            return false;
        }

        @Override
        default void fireEvent(String event, String data) {
            evaluateJavascript(eventScript(event, data));
        }

        @Override
        default String getDataOnActive() {
            return getSupport().getDataOnActive();
        }

        @Override
        default void setDataOnActive(String data) {
            getSupport().setDataOnActive(data);
        }

        @Override
        default View getView() {
            return (View) this;
        }

        @Override
        default void showLoadingView() {
            getWvUIModel().showLoadingView();
        }

        @Override
        default void hideLoadingView() {
            getWvUIModel().hideLoadingView();
        }

        @Override
        default void clearCache() {
            clearCache(true);
        }

        @Override
        default void addJsObject(String name, Object instance) {
            getSupport().addJsObject(name, instance);
        }

        @Override
        default Object getJsObject(String name) {
            return getSupport().getJsObject(name);
        }

        @Override
        default Context _getContext() {
            return getContext();
        }

        @Override
        default void onActivityResult(int requestCode, int resultCode, Intent data) {
            getSupport().onActivityResult(requestCode, resultCode, data);
        }
    }

    private final IWVWebView owner;
    private final Map<String, Object> jsObjects = new ConcurrentHashMap<>();
    private String dataOnActive;

    public WVViewSupport(IWVWebView owner) {
        this.owner = owner;
        synchronized (LIVE) {
            LIVE.add(owner);
        }
    }

    /** The container web views not yet destroyed. */
    public static List<IWVWebView> liveViews() {
        synchronized (LIVE) {
            return new ArrayList<>(LIVE);
        }
    }

    public boolean post(Runnable runnable) {
        return runnable != null && MAIN.post(runnable);
    }

    public void addJsObject(String name, Object instance) {
        if (name == null) {
            return;
        }
        if (instance == null) {
            jsObjects.remove(name);
        } else {
            jsObjects.put(name, instance);
        }
    }

    /** The view's instance of the named plugin, made on first use from the registered class. */
    public Object getJsObject(String name) {
        if (name == null) {
            return null;
        }
        Object obj = jsObjects.get(name);
        if (obj == null) {
            obj = WVPluginManager.createPlugin(name, owner.getContext(), owner);
            if (obj != null) {
                jsObjects.put(name, obj);
            }
        }
        return obj;
    }

    public String getDataOnActive() {
        return dataOnActive == null ? "" : dataOnActive;
    }

    public void setDataOnActive(String data) {
        dataOnActive = data;
    }

    /** Script that dispatches a DOM event with the given name, its data on event.param. */
    public static String eventScript(String event, String data) {
        String d = data == null ? "{}" : data;
        return "(function(){try{var ev=document.createEvent('HTMLEvents');ev.initEvent('" + escape(event)
                + "',false,true);var p='" + escape(d) + "';try{ev.param=JSON.parse(p);}catch(e){ev.param=p;}"
                + "document.dispatchEvent(ev);}catch(e){}})()";
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    private void plugins(Consumer<WVApiPlugin> call) {
        for (Object o : jsObjects.values()) {
            if (o instanceof WVApiPlugin) {
                call.accept((WVApiPlugin) o);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        plugins(p -> p.onActivityResult(requestCode, resultCode, data));
    }

    public void onPause() {
        plugins(WVApiPlugin::onPause);
    }

    public void onResume() {
        plugins(WVApiPlugin::onResume);
    }

    public void onDestroy() {
        synchronized (LIVE) {
            LIVE.remove(owner);
        }
        plugins(WVApiPlugin::onDestroy);
        jsObjects.clear();
    }
}
