/*
 * Submits the current cashier state for payment. The engine serializes the given DMContext into a
 * "submit" parameter, and a submit requester is built with gzip disabled and mClazz as the
 * response class. Monitor events go under "submit". Neither callback merges components: success
 * hands over the manager's context with type code 2, and errors pass through with the same code.
 */
package com.alibaba.android.request.bizRequest;

import android.content.Context;
import android.util.Log;

import com.alibaba.android.core.CashierDataManager;
import com.alibaba.android.halo.monitor.AlarmMonitor;
import com.alibaba.android.halo.monitor.MonitorFactory;
import com.alibaba.android.ultron.trade.data.request.Request;
import com.taobao.android.ultron.datamodel.AbsRequestCallback;
import com.taobao.android.ultron.datamodel.DMRequestBuilder;
import com.taobao.android.ultron.datamodel.IDMContext;
import com.taobao.android.ultron.datamodel.IDMRequester;
import com.taobao.android.ultron.datamodel.IRequestCallback;
import com.taobao.android.ultron.datamodel.imp.DMContext;

import java.util.Map;

import mtopsdk.mtop.domain.MtopResponse;

public class CreateOrderRequester extends PurchaseBaseRequester {

    /**
     * Passed to buildSubmit as the class to map the response onto. When it is null, sendRequest
     * only logs a warning and carries on.
     */
    public Class mClazz;

    public CreateOrderRequester(CashierDataManager dataManager, Context context, Request request) {
        super(dataManager, context, request);
    }

    @Override
    public void sendRequest(final AbsRequestCallback callback, IDMContext dataContext, Object tag) {
        // A missing class is not fatal; the warning is the only effect.
        if ( mClazz == null ) {
            Log.w(getClass().getName(), "we recommend you to call setResponseReflectedClass() method to reflect the network data into a high data structure");
        }
        // The cast requires a DMContext. Any other IDMContext implementation throws
        // ClassCastException, and a null context throws NullPointerException before anything is
        // sent.
        String submitContent = ((DMContext) dataContext).getEngine().submitRequestData((DMContext) dataContext);
        // The serialized state is added under "submit" before the builder reads the params below.
        mRequest.getParams().put("submit", submitContent);

        DMRequestBuilder builder = new DMRequestBuilder(mContext)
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
                .requestHeaders(mRequest.getHeaders());
        // Compression is turned off on the builder before buildSubmit creates the requester from
        // it.
        builder.setGzip(false);
        ((AlarmMonitor)MonitorFactory.find("rear_cashier"))
                .commitNetworkRequestStart("submit", getRequest().getApiName());
        // Here the start event is recorded before the requester is built, while the other
        // requesters record it after building.
        IDMRequester requester = builder.buildSubmit(mClazz, dataContext);
        requester.execute(new IRequestCallback() {
            @Override
            public void onSuccess(int i, MtopResponse mtopResponse, Object baseOutDo, IDMContext dmcontext, Map<String, ? extends Object> ext) {
                // Monitoring errors such as a missing trace-id header are ignored so the callback
                // is still reached.
                try {
                    ((AlarmMonitor)MonitorFactory.find("rear_cashier"))
                            .commitNetworkRequestSuccess("submit", getRequest().getApiName(),
                                    mtopResponse.getHeaderFields().get("eagleeye-traceid").get(0));
                } catch (Exception ex) {
                }
                // Unlike render and async, success does not call composeComponents; the manager's
                // context is passed on as it is.
                if (callback != null) {
                    // Type code 2 identifies submit; render uses 0 and async uses 1.
                    callback.onSuccess(
                            2,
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
                            .commitNetworkRequestFailed("submit", getRequest().getApiName(),
                                    mtopResponse.getHeaderFields().get("eagleeye-traceid").get(0),
                                    mtopResponse.getRetCode(), mtopResponse.getRetMsg());
                } catch (Exception ex) {
                }
                if (callback != null) {
                    callback.onError(
                            2,
                            mtopResponse,
                            baseOutDo,
                            systemError,
                            ext);
                }
            }
        });
    }

}
