/*
 * Keeps the default cashier request set (render via postCashierConsult, async adjust via
 * asyncCashier, submit via submitPay) in one ApiSetting, built by the constructor. Callers can
 * then overlay their own settings onto it. mergeApiSettings passes each matching pair to
 * Request.mergeRequest on the default instance, so the defaults are changed in place rather than
 * replaced.
 */
package com.alibaba.android.request;

import com.alibaba.android.ultron.trade.data.request.ApiSetting;
import com.alibaba.android.ultron.trade.data.request.Request;

public class DataSetting {

    public ApiSetting mApiSettings;

    public static DataSetting newInstance() {
        return new DataSetting();
    }

    public DataSetting() {
        initDefaultApi();
    }

    public final void initDefaultApi() {
        Request buildOrder = Request.newInstance()
            .setApiName("mtop.cashierplatform.ultron.postCashierConsult")
            .setApiVersion("1.0");

        Request adjustOrder = Request.newInstance()
            .setApiName("mtop.cashierplatform.ultron.asyncCashier")
            .setApiVersion("1.0");

        Request createOrder = Request.newInstance()
            .setApiName("mtop.cashierplatform.ultron.submitPay")
            .setApiVersion("1.0");

        ApiSetting apiSetting = ApiSetting.newInstance();
        apiSetting.setBuildOrder(buildOrder);
        apiSetting.setAdjustOrder(adjustOrder);
        apiSetting.setCreateOrder(createOrder);

        mApiSettings = apiSetting;
    }

    public void mergeApiSettings(ApiSetting apiSetting) {
        // A null on either side makes the whole merge a no-op, including when mApiSettings has
        // been set to null after construction.
        if (mApiSettings == null || apiSetting == null) {
            return;
        }
        mergeApi(mApiSettings.getBuildOrder(), apiSetting.getBuildOrder());
        mergeApi(mApiSettings.getAdjustOrder(), apiSetting.getAdjustOrder());
        mergeApi(mApiSettings.getCreateOrder(), apiSetting.getCreateOrder());
    }

    /**
     * Only the default request is changed. If a default slot is null, that slot is skipped even
     * when a new request is supplied.
     */
    public final void mergeApi(Request rawRequest, Request newRequest) {
        if (rawRequest != null) {
            rawRequest.mergeRequest(newRequest);
        }
    }

    public ApiSetting getApiSettings() {
        return mApiSettings;
    }

}
