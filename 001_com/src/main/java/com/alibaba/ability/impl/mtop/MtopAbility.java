// Stand-in for the Mega ability SDK's mtop ability ("mtop"/"MTOP" in the ability map; kept beside the repo's own
// ability pieces, which it implements): a page's gateway call {api, v, data, needLogin, accountSite} goes through
// the mtop stand-in as the web container's mtop plugin sends it (MtopWVPlugin.send, with the page's URL for the
// site interceptor); the answer {api, v, ret, data} comes back as the result, a ret other than SUCCESS as an error.
package com.alibaba.ability.impl.mtop;

import android.taobao.windvane.webview.IWVWebView;

import com.alibaba.ability.IAbility;
import com.alibaba.ability.MegaUtils;
import com.alibaba.ability.callback.AbilityCallback;
import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.result.ErrorResult;
import com.alibaba.ability.result.ExecuteResult;
import com.alibaba.ability.result.FinishResult;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.mtop.MtopWVPlugin;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MtopAbility implements IAbility {
    private static final ExecutorService IO = Executors.newCachedThreadPool();

    @Override
    public ExecuteResult execute(String api, IAbilityContext context, Map<String, Object> params, AbilityCallback callback) {
        switch (api) {
            case "isSupportAccountSite":
                return new FinishResult(Collections.<String, Object>singletonMap("result", true));
            case "send":
            case "requestData":
            case "prefetchData":
            case "requestStream":
                break;
            default:
                return ErrorResult.StandardError.apiNotFound(api);
        }
        final String name = MegaUtils.getStringValueOrDefault(params, "api", "");
        if (name.isEmpty()) {
            return ErrorResult.StandardError.paramsInvalid("api is required");
        }
        final String v = MegaUtils.getStringValueOrDefault(params, "v", "1.0");
        final org.json.JSONObject in = new org.json.JSONObject(params);
        IWVWebView page = context == null || !(context.getInvokeView() instanceof IWVWebView) ? null
                : (IWVWebView) context.getInvokeView();
        final String pageUrl = page == null ? null : page.getUrl();
        IO.execute(() -> {
            final JSONObject answer = JSON.parseObject(MtopWVPlugin.send(name, v, in, pageUrl));
            MegaUtils.runOnMain(() -> {
                JSONArray ret = answer.getJSONArray("ret");
                String first = ret == null || ret.isEmpty() ? "" : ret.getString(0);
                if (first.startsWith("SUCCESS")) {
                    callback.finishCallback(new FinishResult(answer));
                } else {
                    int split = first.indexOf("::");
                    callback.errorCallback(new ErrorResult(split < 0 ? first : first.substring(0, split),
                            split < 0 ? "" : first.substring(split + 2), answer));
                }
            }, 0);
        });
        return null;
    }
}
