/*
 * Launches a UnionPay payment from an Activity using UPPayAssistEx. The chained setters configure
 * mode, merchant id and callback, and pay() stores the request before doUnionPay runs. That method
 * normalises the mode, checks the wallet is installed (reporting an abort if not), pulls the "tn"
 * value out of the request's JSON action params and starts the payment with it. No code in this
 * class receives the payment result.
 */
package com.alibaba.android.pay.unionpay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.pay.PayCallback;
import com.alibaba.android.pay.PayRequest;
import com.alibaba.android.pay.PayResultInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.unionpay.UPPayAssistEx;

public class UnionPay {


    public static String MODE_RELEASE = "00";//生产环境
    public static String MODE_TEST = "01";// 测试环境

    public static final String TAG = "UnionPay";
    /**
     * Sent as the result status of the abort reported when the wallet check fails.
     */
    public static final String NO_INSTALL = "noInstall";

    public Activity activity;
    public String unionPayMode;
    public String unionPayMerId;

    //支付事件回调监听
    public PayCallback payCallback;
    public PayRequest payRequest;
    public UnionPay(Activity activity) {
        this.activity = activity;
    }

    public UnionPay setUnionPayMode(String unionPayMode) {
        this.unionPayMode = unionPayMode;
        return this;
    }

    public UnionPay setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
        return this;
    }
    public UnionPay setUnionPayMerId(String unionPayMerId) {
        this.unionPayMerId = unionPayMerId;
        return this;
    }

    public void pay(PayRequest payRequest) {
        this.payRequest = payRequest;
        doUnionPay();
    }


    public final void doUnionPay(){
        // 未设置或不是已知的模式时使用生产环境
        if (TextUtils.isEmpty(unionPayMode) || (!TextUtils.equals(MODE_RELEASE, unionPayMode) && !TextUtils.equals(MODE_TEST, unionPayMode))) {
            // Writes the field itself, so later calls on this instance see the normalised mode.
            unionPayMode = MODE_RELEASE;
        }
        // payCallback is called here without a null check, so it must be set before pay when the
        // wallet may be missing.
        if (!checkWalletInstalled(activity, unionPayMode, unionPayMerId)) {
            payCallback.onPayAbort(payRequest.getUnknownReturnUrl(), new PayResultInfo(NO_INSTALL, "云闪付sdk未安装",payRequest));
            return;
        }
        String tn = null;
        JSONObject jsonObject = JSON.parseObject(payRequest.getActionParams());
        // The null check covers action params that parse to no object; a missing key leaves tn
        // null.
        if (jsonObject != null && jsonObject.containsKey("tn")) {
            tn = jsonObject.getString("tn");
        }
        // A null or empty tn only logs and returns, so no callback fires in this case.
        if (TextUtils.isEmpty(tn)) {
            Log.d(TAG, "doUnionPay: 解析出来的orderInfo 为空");
            return;
        }
        UPPayAssistEx.startPay(activity, null, null, tn, unionPayMode);

    }


    public static boolean checkWalletInstalled(Context context, String mode, String merId) {
        return UPPayAssistEx.checkWalletInstalled(context, mode, merId);

    }



    }
