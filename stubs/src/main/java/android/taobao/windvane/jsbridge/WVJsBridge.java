// Stand-in for the WindVane SDK: dispatches a decoded bridge call to its plugin on the main thread.
package android.taobao.windvane.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.taobao.windvane.webview.IWVWebView;

public class WVJsBridge {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void callMethod(final WVCallMethodContext ctx, final String url) {
        if (ctx == null || ctx.webview == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(ctx, url);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(ctx, url);
                }
            });
        }
    }

    /** Answers a container view's bridge prompt (default value "wv_hybrid:") by calling the plugin, then confirm; whether it was one. */
    public static boolean callPrompt(Object view, String url, String message, String defaultValue, Runnable confirm) {
        WVCallMethodContext ctx = "wv_hybrid:".equals(defaultValue) && view instanceof IWVWebView
                ? parse((IWVWebView) view, message) : null;
        if (ctx != null) {
            callMethod(ctx, url);
            if (confirm != null) {
                confirm.run();
            }
        }
        return ctx != null;
    }

    /**
     * Decodes "hybrid://Object:token/method?params" (the prompt form of a call); null if malformed.
     */
    public static WVCallMethodContext parse(IWVWebView webView, String message) {
        if (message == null || !message.startsWith("hybrid://")) {
            return null;
        }
        try {
            WVCallMethodContext ctx = new WVCallMethodContext();
            int start = 9;
            int end = message.indexOf(':', start);
            ctx.objectName = message.substring(start, end);
            start = end + 1;
            end = message.indexOf('/', start);
            ctx.token = message.substring(start, end);
            start = end + 1;
            end = message.indexOf('?', start);
            if (end > 0) {
                ctx.methodName = message.substring(start, end);
                ctx.params = message.substring(end + 1);
            } else {
                ctx.methodName = message.substring(start);
            }
            ctx.webview = webView;
            return ctx;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static void dispatch(WVCallMethodContext ctx, String url) {
        IWVWebView webView = ctx.webview;
        String object = ctx.objectName;
        String method = ctx.methodName;
        String params = ctx.params == null || ctx.params.isEmpty() ? "{}" : ctx.params;
        String pageUrl = url != null ? url : webView.getUrl();
        if (WVPluginManager.isAliasObject(object)
                && !WVJsbridgeService.check(pageUrl == null ? "" : pageUrl, object, method == null ? "" : method, params)) {
            new WVCallBackContext(webView, ctx.token, object, method).error(new WVResult(WVResult.NO_PERMISSION));
            return;
        }
        String[] real = WVPluginManager.getOriginalPlugin(object, method);
        if (real != null) {
            object = real[0];
            method = real[1];
        }
        WVCallBackContext callback = new WVCallBackContext(webView, ctx.token, object, method);
        Object plugin = webView.getJsObject(object);
        if (!(plugin instanceof WVApiPlugin)) {
            callback.error(new WVResult(WVResult.NO_METHOD));
            return;
        }
        ctx.classinstance = plugin;
        boolean handled;
        try {
            handled = ((WVApiPlugin) plugin).execute(method, params, callback);
        } catch (RuntimeException e) {
            e.printStackTrace();
            WVResult result = new WVResult(WVResult.FAIL);
            result.addData("message", String.valueOf(e.getMessage()));
            callback.error(result);
            return;
        }
        if (!handled) {
            callback.error(new WVResult(WVResult.NO_METHOD));
        }
    }
}
