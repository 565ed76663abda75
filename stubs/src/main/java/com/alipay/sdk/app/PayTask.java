// Stand-in for the Alipay SDK's PayTask. No wallet is reachable here: every order is answered as
// cancelled by the user (resultStatus 6001), the way the SDK reports a payment that was not made.
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static final String STATUS_CANCELLED = "6001";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Pays an order string; answers cancelled. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", STATUS_CANCELLED);
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }

    /**
     * Takes over a web page's payment URL (an Alipay gateway link); such a payment is answered as
     * cancelled. Any other URL is left to the web view (returns false).
     */
    public boolean payInterceptorWithUrl(String url, boolean showPayLoading, H5PayCallback callback) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null || !host.contains("alipay")) {
            return false;
        }
        if (callback != null) {
            callback.onPayResult(new H5PayResultModel(STATUS_CANCELLED, ""));
        }
        return true;
    }
}
