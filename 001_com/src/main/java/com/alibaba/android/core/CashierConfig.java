/*
 * Holds the settings a cashier page needs as public fields: the payment callback and interceptor,
 * wallet and union-pay parameters, request parameters, theme, status manager, mock data and a
 * monitoring flag. Each setter returns this, so a caller can build a whole config in one chained
 * expression. initReqParams adds device and payment-SDK details to the request parameters and can
 * only run after setReqParams has supplied a map.
 */
package com.alibaba.android.core;

import android.content.Context;

import com.alibaba.android.pay.PayCallback;
import com.alibaba.android.pay.PayInterceptor;
import com.alibaba.android.status.StatusManager;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.app.pay.PayTask;

import java.util.HashMap;

public class CashierConfig {
    /**
     * Page key that CashierDataManager.submit passes to MonitorFactory.find to get the alarm
     * monitor handed to PayTask.
     */
    public static final String PAGE_CASHIER = "rear_cashier";

    public PayInterceptor payInterceptor;
    public PayCallback payCallback;
    public String alipayExtendParams;
    public String wxAppId;
    public HashMap<String, String> reqParams;
    public String theme;
    public StatusManager statusManager;
    /**
     * When non-empty, CashierDataManager.initRequester builds the order with
     * MockBuildOrderRequester and this data instead of the real request.
     */
    public String mockInfo;
    public boolean commitArmsToRemote = false;
    /**
     * Defaults to "local" until setBizCode replaces it.
     */
    public String bizCode = "local";
    public String unionPayMode;
    public String unionPayMerId;

    public CashierConfig setPayInterceptor(PayInterceptor payInterceptor) {
        this.payInterceptor = payInterceptor;
        return this;
    }

    public CashierConfig setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
        return this;
    }

    public CashierConfig setAlipayExtendParams(String alipayExtendParams) {
        this.alipayExtendParams = alipayExtendParams;
        return this;
    }

    public CashierConfig setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
        return this;
    }

    public CashierConfig setReqParams(HashMap<String, String> reqParams) {
        this.reqParams = reqParams;
        return this;
    }

    public CashierConfig setTheme(String theme) {
        this.theme = theme;
        return this;
    }

    public CashierConfig setStatusManager(StatusManager statusManager) {
        this.statusManager = statusManager;
        return this;
    }

    public CashierConfig setMockInfo(String mockInfo) {
        this.mockInfo = mockInfo;
        return this;
    }

    public CashierConfig setCommitArmsToRemote(boolean commitArmsToRemote) {
        this.commitArmsToRemote = commitArmsToRemote;
        return this;
    }

    public CashierConfig setBizCode(String bizCode) {
        this.bizCode = bizCode;
        return this;
    }

    public CashierConfig setUnionPayMode(String unionPayMode) {
        this.unionPayMode = unionPayMode;
        return this;
    }

    public CashierConfig setUnionPayMerId(String unionPayMerId) {
        this.unionPayMerId = unionPayMerId;
        return this;
    }

    /*获取预收单的公共参数*/
    public void initReqParams(Context context) {
        // The SDK parameters are stored as a JSON string inside deviceExtParams, and that object
        // is then stored as a string too, so the request value is JSON nested in JSON.
        JSONObject deviceExtParams = new JSONObject();
        // Called with null as the first argument, together with the context.
        JSONObject sdkParamsJO = PayTask.getPreposeCashierRequestParams(null, context);
        deviceExtParams.put("alipaySDKInfo", sdkParamsJO.toJSONString());
        deviceExtParams.put("sptCashier", "3.1.5");
        // reqParams must already be set through setReqParams, or this put throws a
        // NullPointerException.
        reqParams.put("deviceExtParams", deviceExtParams.toJSONString());

    }
}
