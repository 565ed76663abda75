/*
 * Sends the render request that builds the cashier page and merges the returned components into
 * the shared data. The requester comes from the configured Request plus fromPurchase(true) and
 * buildPage on the given context. Monitor events go under "render" at start, success and failure.
 * On success composeComponents runs first, then the caller gets the data manager's context with
 * type code 0. Failures are forwarded with the same code and no merge.
 */
package com.alibaba.android.request.bizRequest;

import android.content.Context;

import com.alibaba.android.core.CashierDataManager;
import com.alibaba.android.halo.monitor.AlarmMonitor;
import com.alibaba.android.halo.monitor.MonitorFactory;
import com.alibaba.android.ultron.trade.data.request.Request;
import com.taobao.android.ultron.datamodel.AbsRequestCallback;
import com.taobao.android.ultron.datamodel.DMRequestBuilder;
import com.taobao.android.ultron.datamodel.IDMContext;
import com.taobao.android.ultron.datamodel.IDMRequester;
import com.taobao.android.ultron.datamodel.IRequestCallback;

import java.util.Map;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * 构建订单的 Requester.
 */

public class BuildOrderRequester extends PurchaseBaseRequester {

    /**
     * Kept with its CashierDataManager type so the callbacks can merge into it and read its
     * context.
     */
    public CashierDataManager mDataManager;

    public BuildOrderRequester(CashierDataManager dataManager, Context context, Request request) {
        super(dataManager, context, request);
        mDataManager = dataManager;
    }

    @Override
    public void sendRequest(final AbsRequestCallback callback, IDMContext dataContext, Object tag) {
        // Unlike the async requester, this needs no prior setup and marks the request as coming
        // from purchase.
        IDMRequester requester = new DMRequestBuilder(mContext)
                .domain(mRequest.getDomain())
                .api(mRequest.getApiName())
                .version(mRequest.getApiVersion())
                .params(mRequest.getParams())
                .needEcode(mRequest.isNeedEcode())
                .needSession(mRequest.isNeedSession())
                .unitStrategy(mRequest.getUnitStrategy())
                .postMethod(mRequest.isPostMethod())
                .useWua(mRequest.isUseWua())
                .bizId(mRequest.getBizId())
                .requestHeaders(mRequest.getHeaders())
                .fromPurchase(true)
                .buildPage(dataContext);
        ((AlarmMonitor)MonitorFactory.find("rear_cashier"))
                .commitNetworkRequestStart("render", getRequest().getApiName());
        requester.execute(new IRequestCallback() {
            @Override
            public void onSuccess(int i, MtopResponse mtopResponse, Object baseOutDo, IDMContext dmcontext, Map<String, ? extends Object> ext) {
                // Monitoring failures, such as a response without the trace-id header, are caught
                // so they cannot stop the callback.
                try {
                    ((AlarmMonitor)MonitorFactory.find("rear_cashier"))
                            .commitNetworkRequestSuccess("render", getRequest().getApiName(),
                                    mtopResponse.getHeaderFields().get("eagleeye-traceid").get(0));
                } catch (Exception ex) {
                }
                // Runs before the callback so the context passed below reflects the freshly
                // rendered page.
                composeComponents(mDataManager, dmcontext);
                if (callback != null) {
                    // Type code 0 identifies render; async uses 1 and submit uses 2.
                    callback.onSuccess(
                            0,
                            mtopResponse,
                            baseOutDo,
                            mDataManager.getDataContext(),
                            ext);
                }
            }

            @Override
            public void onError(int i, MtopResponse mtopResponse, Object baseOutDo, boolean systemError, Map<String, ? extends Object> ext) {
                try {
                    ((AlarmMonitor)MonitorFactory.find("rear_cashier"))
                            .commitNetworkRequestFailed("render", getRequest().getApiName(),
                                    mtopResponse.getHeaderFields().get("eagleeye-traceid").get(0),
                                    mtopResponse.getRetCode(), mtopResponse.getRetMsg());
                } catch (Exception ex) {
                }
                // No merge on error, so a failed render leaves the previous data in the manager
                // untouched.
                if (callback != null) {
                    callback.onError(
                            0,
                            mtopResponse,
                            baseOutDo,
                            systemError,
                            ext);
                }
            }
        });
    }
}
