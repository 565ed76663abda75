/*
 * Sends the async adjust request for one triggering component and folds the result into the shared
 * cashier data. setTrigger must run before sendRequest. The requester is built from the configured
 * Request's fields plus the trigger via buildAdjust. Monitor events go to "rear_cashier" under
 * "async" at start, success and failure. On success the response context is merged through
 * composeComponents, and the caller gets the data manager's context with type code 1, not the raw
 * context.
 */
package com.alibaba.android.request.bizRequest;

import android.content.Context;

import com.alibaba.android.core.CashierDataManager;
import com.alibaba.android.halo.monitor.AlarmMonitor;
import com.alibaba.android.halo.monitor.MonitorFactory;
import com.alibaba.android.ultron.trade.data.request.Request;
import com.taobao.android.ultron.common.model.IDMComponent;
import com.taobao.android.ultron.datamodel.AbsRequestCallback;
import com.taobao.android.ultron.datamodel.DMRequestBuilder;
import com.taobao.android.ultron.datamodel.IDMContext;
import com.taobao.android.ultron.datamodel.IDMRequester;
import com.taobao.android.ultron.datamodel.IRequestCallback;

import java.util.Map;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * 异步调整订单的 Requester，发送请求前需先调用 setTrigger().
 */

public class AdjustOrderRequester extends PurchaseBaseRequester {

    /**
     * Kept with its concrete CashierDataManager type because the success callback needs
     * getDataContext() and composeComponents on it.
     */
    public CashierDataManager mDataManager;

    /**
     * Not cleared after a send, so later calls reuse the same trigger until setTrigger replaces
     * it.
     */
    public IDMComponent mTrigger;

    public AdjustOrderRequester(CashierDataManager dataManager, Context context, Request request) {
        super(dataManager, context, request);
        mDataManager = dataManager;
    }

    public void setTrigger(IDMComponent component) {
        mTrigger = component;
    }

    @Override
    public void sendRequest(final AbsRequestCallback callback, IDMContext dataContext, Object tag) {
        // Fails before any monitor event or network call when no trigger has been set.
        if (mTrigger == null) {
            throw new IllegalStateException("we find you not call setTrigger() method first before you call AdjustOrderRequester's sendRequest() method");
        }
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
                .buildAdjust(mTrigger, dataContext);
        ((AlarmMonitor)MonitorFactory.find("rear_cashier"))
                .commitNetworkRequestStart("async", getRequest().getApiName());
        // Both callbacks run when the network layer answers, after sendRequest has already
        // returned.
        requester.execute(new IRequestCallback() {
            @Override
            public void onSuccess(int i, MtopResponse mtopResponse, Object baseOutDo, IDMContext dmcontext, Map<String, ? extends Object> ext) {
                // Any exception from monitoring is swallowed, for example a missing trace-id
                // header or a null response, so the caller's callback still runs.
                try {
                    ((AlarmMonitor)MonitorFactory.find("rear_cashier"))
                            .commitNetworkRequestSuccess("async", getRequest().getApiName(),
                                    mtopResponse.getHeaderFields().get("eagleeye-traceid").get(0));
                } catch (Exception ex) {
                }
                // Merging happens before the callback so that the manager's context handed over
                // below already holds the new components.
                composeComponents(mDataManager, dmcontext);
                if (callback != null) {
                    // Type code 1 marks the async request; the render requester uses 0 and the
                    // submit requester uses 2.
                    callback.onSuccess(
                            1,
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
                            .commitNetworkRequestFailed("async", getRequest().getApiName(),
                                    mtopResponse.getHeaderFields().get("eagleeye-traceid").get(0),
                                    mtopResponse.getRetCode(), mtopResponse.getRetMsg());
                } catch (Exception ex) {
                }
                // The error path skips composeComponents, so the shared data stays as it was and
                // the caller receives the raw response values.
                if (callback != null) {
                    callback.onError(
                            1,
                            mtopResponse,
                            baseOutDo,
                            systemError,
                            ext);
                }
            }
        });
    }
}
