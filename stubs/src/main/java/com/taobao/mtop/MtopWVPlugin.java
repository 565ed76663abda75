// Stand-in for the mtop SDK's web-container bridge: a page's gateway call
// {"api","v","data",...} goes through the registered web request interceptor (extra params such as
// accountSite) and the mtop stand-in; the answer {"api","v","ret","data"} comes back to the page.
package com.taobao.mtop;

import android.os.Handler;
import android.os.Looper;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.IWVRequestInterceptor;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopBuilder;
import mtopsdk.mtop.intf.MtopSetting;

public class MtopWVPlugin extends WVApiPlugin {
    private static final ExecutorService IO = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    @Override
    public boolean execute(String action, String params, final WVCallBackContext callback) {
        if (!"send".equals(action) && !"request".equals(action)) {
            return false;
        }
        final JSONObject in;
        try {
            in = new JSONObject(params == null || params.isEmpty() ? "{}" : params);
        } catch (Exception e) {
            if (callback != null) {
                callback.error(new WVResult(WVResult.RET_PARAM_ERR));
            }
            return true;
        }
        final String api = in.optString("api");
        final String v = in.optString("v", "1.0");
        if (api.isEmpty()) {
            if (callback != null) {
                callback.error(new WVResult(WVResult.RET_PARAM_ERR));
            }
            return true;
        }
        final String pageUrl = mWebView == null ? null : mWebView.getUrl();
        IO.execute(new Runnable() {
            @Override
            public void run() {
                final String answer = send(api, v, in, pageUrl);
                final boolean ok = answer.contains("\"SUCCESS");
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (ok) {
                            callback.success(answer);
                        } else {
                            callback.error(answer);
                        }
                    }
                });
            }
        });
        return true;
    }

    /** One gateway call as a page makes it (also the Mega mtop ability's): the answer {"api","v","ret","data"} as text. */
    public static String send(String api, String v, JSONObject in, String pageUrl) {
        JSONObject out = new JSONObject();
        try {
            Object data = in.opt("data");
            String dataStr = data == null ? "{}" : data.toString();
            MtopRequest request = new MtopRequest();
            request.setApiName(api);
            request.setVersion(v);
            request.setData(dataStr);
            request.setNeedSession(in.optBoolean("needLogin", false));
            if (data instanceof JSONObject) {
                Map<String, String> dp = new HashMap<>();
                Iterator<String> keys = ((JSONObject) data).keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    dp.put(k, String.valueOf(((JSONObject) data).opt(k)));
                }
                request.setDataParams(dp);
            }
            MtopBuilder builder = Mtop.instance(null).build(request, null);
            IWVRequestInterceptor interceptor = MtopSetting.getWVRequestInterceptor();
            HashMap<String, String> extra = interceptor == null ? null : interceptor.intercept(api, v, pageUrl);
            String site = in.optString("accountSite", "");
            if (extra != null && extra.get("accountSite") != null) {
                site = extra.get("accountSite");
            }
            if (!site.isEmpty()) {
                builder.setAccountSite(site);
            }
            MtopResponse response = builder.syncRequest();
            out.put("api", api);
            out.put("v", v);
            String[] ret = response.getRet();
            JSONArray retArr = new JSONArray();
            if (ret != null && ret.length > 0) {
                for (String r : ret) {
                    retArr.put(r);
                }
            } else {
                retArr.put(response.getRetCode() + "::" + response.getRetMsg());
            }
            out.put("ret", retArr);
            JSONObject body = response.getDataJsonObject();
            out.put("data", body == null ? new JSONObject() : body);
        } catch (Exception e) {
            try {
                out.put("api", api);
                out.put("ret", new JSONArray().put("FAIL_SYS_NETWORK_ERROR::" + e.getMessage()));
            } catch (Exception ignored) {
            }
        }
        return out.toString();
    }
}
