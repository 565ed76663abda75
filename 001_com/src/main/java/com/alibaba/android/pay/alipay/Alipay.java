/*
 * Launches one Alipay payment from an Activity and turns the SDK's result into a PayCallback
 * event. The chained setters configure the callback and optional extend params, then pay() stores
 * the request and starts the PayTask. The listener routes each result to success, abort (for a
 * fixed set of pending statuses) or failure, each with its own return URL from the request. The
 * activity is finished after every result, even when no callback is set.
 */
package com.alibaba.android.pay.alipay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.pay.PayCallback;
import com.alibaba.android.pay.PayRequest;
import com.alibaba.android.pay.PayResultInfo;
import com.alipay.android.app.pay.PayTask;

/**
 * 阿里支付 工具类
 */

public class Alipay {

    public static final String TAG = "Alipay";
    public Activity activity;


    //支付事件回调监听
    public PayCallback payCallback;
    public PayRequest payRequest;
    /**
     * When null or empty, doAliPay uses the two-argument pay overload instead of passing these
     * params.
     */
    public String alipayExtendParams;

    public Alipay(Activity activity) {
        this.activity = activity;
    }

    public Alipay setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
        return this;
    }

    public Alipay setAlipayExtendParams(String alipayExtendParams) {
        this.alipayExtendParams = alipayExtendParams;
        return this;
    }

    public void pay(PayRequest payRequest) {
        this.payRequest = payRequest;
        // The request must be stored first because doAliPay and its listener read the payRequest
        // field.
        doAliPay();
    }

    /**
     * Needs payRequest already set, since getActionParams is called on it without a null check.
     */
    public final void doAliPay(){
        PayTask payTask = new PayTask(activity, new PayTask.OnPayListener() {
            @Override
            public void onPaySuccess(Context context, String resultStatus, String resultInfo, String originalResult) {
                if (payCallback != null) {
                    payCallback.onPaySuccess(payRequest.getSuccessReturnUrl(), new PayResultInfo(resultStatus, resultInfo, originalResult,payRequest));
                }
                // Runs whether or not a callback exists, so the activity always closes on success.
                activity.finish();
            }

            @Override
            public void onPayFailed(Context context, String resultStatus, String resultInfo, String originalResult) {
                // Only these four statuses count as pending and go to onPayAbort with the unknown
                // URL; any other status, including null, is a failure.
                if (TextUtils.equals(resultStatus, "8000") || TextUtils.equals(resultStatus, "6004")
                        || TextUtils.equals(resultStatus, "6006") || TextUtils.equals(resultStatus, "6001")) {
                    Log.d(TAG, "onPayFailed: 未决");
                    // 交易结果未决
                    if (payCallback != null) {
                        payCallback.onPayAbort(payRequest.getUnknownReturnUrl(), new PayResultInfo(resultStatus, resultInfo, originalResult,payRequest));//未决
                    }
                } else {
                    Log.d(TAG, "onPayFailed: " + resultStatus);
                    if (payCallback != null) {
                        payCallback.onPayFailure(payRequest.getFailReturnUrl(),new PayResultInfo(resultStatus, resultInfo, originalResult,payRequest));
                    }
                }
                activity.finish();
            }
        });
        // Example: extend params null or "" selects pay(actionParams, successUrl); any other text
        // is inserted as the middle argument.
        if (TextUtils.isEmpty(alipayExtendParams)) {
            payTask.pay(payRequest.getActionParams(), payRequest.getSuccessReturnUrl());
        } else {
            payTask.pay(payRequest.getActionParams(), alipayExtendParams, payRequest.getSuccessReturnUrl());
        }
    }


}
