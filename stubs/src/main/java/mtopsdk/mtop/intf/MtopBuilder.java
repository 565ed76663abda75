// Stand-in for the mtop SDK: builds and runs one gateway call. The call goes through the
// instance's filter chain (before filters, then the response store as the network, then the
// after filters) and yields a parsed MtopResponse.
package mtopsdk.mtop.intf;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import mtopsdk.framework.domain.MtopContext;
import mtopsdk.framework.manager.FilterManager;
import mtopsdk.mtop.common.MtopNetworkProp;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.network.domain.Request;
import mtopsdk.network.domain.Response;

public class MtopBuilder {
    private static final AtomicInteger SEQ = new AtomicInteger();

    public Mtop mtopInstance;
    public final MtopRequest request;
    public final MtopNetworkProp mtopProp = new MtopNetworkProp();
    public volatile long onBgFinishTime;
    protected volatile boolean canceled;
    protected Object requestContext;

    public MtopBuilder(Mtop mtop, MtopRequest request, String ttid) {
        this.mtopInstance = mtop;
        this.request = request;
        this.mtopProp.ttid = ttid;
    }

    public MtopBuilder reqMethod(MethodEnum method) {
        if (method != null) {
            mtopProp.method = method;
        }
        return this;
    }

    public MtopBuilder setCustomDomain(String domain) {
        mtopProp.customDomain = domain;
        return this;
    }

    public MtopBuilder headers(Map<String, String> headers) {
        if (headers != null) {
            mtopProp.requestHeaders.putAll(headers);
        }
        return this;
    }

    public MtopBuilder addHttpQueryParameter(String key, String value) {
        mtopProp.queryParameterMap.put(key, value);
        return this;
    }

    public MtopBuilder setConnectionTimeoutMilliSecond(int timeout) {
        mtopProp.connTimeout = timeout;
        return this;
    }

    public MtopBuilder setSocketTimeoutMilliSecond(int timeout) {
        mtopProp.socketTimeout = timeout;
        return this;
    }

    public MtopBuilder retryTime(int retryTimes) {
        mtopProp.retryTimes = retryTimes;
        return this;
    }

    public MtopBuilder reqContext(Object context) {
        this.requestContext = context;
        return this;
    }

    public MtopBuilder setAccountSite(String site) {
        mtopProp.accountSite = site;
        return this;
    }

    public MtopRequest getMtopRequest() {
        return request;
    }

    public Mtop getMtopInstance() {
        return mtopInstance;
    }

    public MtopResponse syncRequest() {
        return call();
    }

    /** Runs the call on the calling thread. */
    protected MtopResponse call() {
        long start = SystemClock.elapsedRealtime();
        MtopContext ctx = new MtopContext();
        ctx.mtopInstance = mtopInstance;
        ctx.mtopRequest = request;
        ctx.mtopBuilder = this;
        ctx.property = mtopProp;
        ctx.seqNo = String.valueOf(SEQ.incrementAndGet());
        if (request == null || !request.isLegalRequest()) {
            MtopResponse bad = new MtopResponse("ANDROID_SYS_MTOPCONTEXT_INIT_ERROR", "MTOPCONTEXT初始化错误");
            if (request != null) {
                bad.setApi(request.getApiName());
                bad.setV(request.getVersion());
            }
            return bad;
        }
        mtopInstance.checkMtopSDKInit();
        FilterManager filters = mtopInstance.getMtopConfig().filterManager;
        if (filters != null) {
            filters.start(null, ctx);
        }
        // a before filter may move the call to another instance (e.g. a redirect)
        Mtop target = ctx.mtopInstance != null ? ctx.mtopInstance : mtopInstance;
        target.checkMtopSDKInit();

        Request networkRequest = new Request();
        networkRequest.method = mtopProp.method.getMethod();
        networkRequest.seqNo = ctx.seqNo;
        networkRequest.headers.putAll(target.getMtopConfig().mtopGlobalHeaders);
        networkRequest.headers.putAll(mtopProp.requestHeaders);
        String domain = mtopProp.customDomain != null ? mtopProp.customDomain : "gateway";
        networkRequest.url = "https://" + domain + "/gw/" + request.getApiName() + "/" + request.getVersion() + "/";
        ctx.networkRequest = networkRequest;

        MtopResponse response = new MtopResponse();
        response.setApi(request.getApiName());
        response.setV(request.getVersion());
        if (canceled) {
            response.setRetCode("ANDROID_SYS_MTOPCONTEXT_CANCEL");
            response.setRetMsg("请求已取消");
        } else {
            ResponseStore.log(request.getApiName(), request.getVersion(), request.getData());
            byte[] body = ResponseStore.read(request.getApiName());
            Response networkResponse = new Response();
            Map<String, List<String>> headers = new HashMap<>();
            headers.put("content-type", Collections.singletonList("application/json;charset=UTF-8"));
            networkResponse.headers = headers;
            if (body == null) {
                // The status is 200 even when no file answers the API, so a missing API shows only
                // in the retCode, while the SDK's network layer reports the server's real HTTP
                // status.
                networkResponse.code = 200;
                response.setRetCode("FAIL_SYS_API_NOT_FOUNDED");
                response.setRetMsg("API不存在");
            } else {
                networkResponse.code = 200;
                networkResponse.body = body;
                response.setBytedata(body);
                response.parseJsonByte();
            }
            ctx.networkResponse = networkResponse;
            response.setResponseCode(networkResponse.code);
            response.setHeaderFields(headers);
        }
        ctx.mtopResponse = response;
        ctx.stats.apiKey = request.getKey();
        ctx.stats.retCode = response.getRetCode();
        ctx.stats.statusCode = response.getResponseCode();
        ctx.stats.domain = domain;
        ctx.stats.totalTime = SystemClock.elapsedRealtime() - start;
        // Network time is set equal to total time because no network is used here, whereas the SDK
        // measures the two separately.
        ctx.stats.netTotalTime = ctx.stats.totalTime;
        response.setMtopStat(ctx.stats);
        if (filters != null) {
            filters.callback(null, ctx);
        }
        return response;
    }

    static List<String> list(String... values) {
        List<String> out = new ArrayList<>();
        Collections.addAll(out, values);
        return out;
    }
}
