/*
 * Groups the requests used for building, adjusting and creating an order. newInstance starts with
 * all three fields null. Each setter returns this same object, so calls can be chained, e.g.
 * ApiSetting.newInstance().setBuildOrder(a).setCreateOrder(b), which leaves the adjust request
 * null.
 */
package com.alibaba.android.ultron.trade.data.request;

public class ApiSetting {
    //中台API
    public Request mBuildOrder;
    public Request mAdjustOrder;
    public Request mCreateOrder;

    public static ApiSetting newInstance() {
        return new ApiSetting();
    }

    public ApiSetting setBuildOrder(Request buildOrder) {
        this.mBuildOrder = buildOrder;
        return this;
    }

    public ApiSetting setAdjustOrder(Request adjustOrder) {
        this.mAdjustOrder = adjustOrder;
        return this;
    }

    public ApiSetting setCreateOrder(Request createOrder) {
        this.mCreateOrder = createOrder;
        return this;
    }

    /**
     * Each getter returns null for a request that was never set.
     */
    public Request getBuildOrder() {
        return mBuildOrder;
    }

    public Request getAdjustOrder() {
        return mAdjustOrder;
    }

    public Request getCreateOrder() {
        return mCreateOrder;
    }
}
