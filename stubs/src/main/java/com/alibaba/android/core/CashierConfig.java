// Stand-in for the Alibaba cashier's page config: the request parameters of the checkout, the
// pay callback that hears its outcome and the interceptor asked before paying. initReqParams is the
// hook where an app adds its own parameters; the presenter calls it when it is set up.
package com.alibaba.android.core;

import android.content.Context;

import com.alibaba.android.pay.PayCallback;
import com.alibaba.android.pay.PayInterceptor;

import java.util.HashMap;
import java.util.Map;

public class CashierConfig {
    private HashMap<String, String> reqParams = new HashMap<>();
    private PayCallback payCallback;
    private PayInterceptor payInterceptor;

    public HashMap<String, String> getReqParams() {
        return reqParams;
    }

    public CashierConfig setReqParams(Map<String, String> params) {
        reqParams = params == null ? new HashMap<>() : new HashMap<>(params);
        return this;
    }

    public PayCallback getPayCallback() {
        return payCallback;
    }

    public CashierConfig setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
        return this;
    }

    public PayInterceptor getPayInterceptor() {
        return payInterceptor;
    }

    public CashierConfig setPayInterceptor(PayInterceptor payInterceptor) {
        this.payInterceptor = payInterceptor;
        return this;
    }

    /** Hook for the app's own request parameters; the plain config adds none. */
    public void initReqParams(Context context) {
    }
}
