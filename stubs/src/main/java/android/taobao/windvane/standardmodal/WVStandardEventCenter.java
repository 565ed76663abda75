// Stand-in for the WindVane SDK: named events between pages and native code. Pages post with the
// bridge call WVStandardEventCenter.postNotificationToNative {"event":..,"param":..}; native code
// posts to one page or to every live page.
package android.taobao.windvane.standardmodal;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;
import android.taobao.windvane.service.WVEventContext;
import android.taobao.windvane.service.WVEventService;
import android.taobao.windvane.webview.IWVWebView;
import android.taobao.windvane.webview.WVViewSupport;

import org.json.JSONObject;

public class WVStandardEventCenter extends WVApiPlugin {

    public static void postNotificationToJS(IWVWebView webView, String event, String data) {
        if (webView != null && event != null) {
            webView.fireEvent(event, data);
        }
    }

    public static void postNotificationToJS(String event, String data) {
        for (IWVWebView view : WVViewSupport.liveViews()) {
            postNotificationToJS(view, event, data);
        }
    }

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        if (!"postNotificationToNative".equals(action)) {
            return false;
        }
        try {
            JSONObject in = new JSONObject(params == null ? "{}" : params);
            JSONObject out = new JSONObject();
            out.put("event", in.optString("event"));
            Object param = in.opt("param");
            out.put("param", param == null ? "" : param.toString());
            IWVWebView view = callback == null ? mWebView : callback.getWebview();
            WVEventService.getInstance().onEvent(WVEventService.WV_EVENT_PAGE_NOTIFICATION,
                    new WVEventContext(view, view == null ? null : view.getUrl()), out.toString());
            if (callback != null) {
                callback.success();
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.error(new WVResult(WVResult.RET_PARAM_ERR));
            }
        }
        return true;
    }
}
