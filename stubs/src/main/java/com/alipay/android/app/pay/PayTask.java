// Stand-in for the Alipay cashier-kit PayTask used by the Alibaba cashier. No wallet is reachable
// here: each payment is answered through the listener as cancelled by the user (6001).
package com.alipay.android.app.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;

public class PayTask {
    public interface OnPayListener {
        void onPaySuccess(Context context, String resultStatus, String resultInfo, String originalResult);

        void onPayFailed(Context context, String resultStatus, String resultInfo, String originalResult);
    }

    private final Activity activity;
    private final OnPayListener listener;

    public PayTask(Activity activity, OnPayListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void pay(String orderInfo, String returnUrl) {
        pay(orderInfo, null, returnUrl);
    }

    public void pay(String orderInfo, String extendParams, String returnUrl) {
        if (listener != null) {
            listener.onPayFailed(activity, "6001", "用户取消", "resultStatus={6001};memo={用户取消};result={}");
        }
    }

    /** Device facts the cashier sends with its request. */
    public static JSONObject getPreposeCashierRequestParams(Object extras, Context context) {
        JSONObject params = new JSONObject();
        params.put("sdkVersion", "stand-in");
        params.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
        params.put("walletInstalled", false);
        return params;
    }
}
