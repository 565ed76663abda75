/*
 * Wraps WeChat OpenSDK payment around a single shared instance that registers the app id on
 * creation. newInstance stores it in sInstance so getInstance can return it to code that receives
 * the WeChat callback intent. pay stores the request and runs wxPay, which checks installation and
 * API level, builds a PayReq from the JSON action params and sends it. The result arrives later
 * through handleIntent and handleResponse, which map errCode to success, abort or failure via the
 * handle helpers; these call the callback and finish the activity. payCallback is cleared after
 * each result handled there, so a later response reports nothing.
 */
package com.alibaba.android.pay.wxpay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.pay.PayCallback;
import com.alibaba.android.pay.PayRequest;
import com.alibaba.android.pay.PayResultInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.utils.ILog;

public class WxPay {

    public static final String TAG = "WxPay";

    public Activity activity;

    public IWXAPI api;

    /**
     * Holds only the most recent instance; each newInstance call replaces it.
     */
    public static WxPay sInstance = null;

    public PayCallback payCallback;
    public PayRequest payRequest;

    public static WxPay newInstance(Activity activity, String wxAppId) {
        if (TextUtils.isEmpty(wxAppId)) {
            // Null and empty app ids both throw, before any SDK object is created.
            throw new NullPointerException("请配置wxAppId");
        }
        sInstance = new WxPay(activity, wxAppId);
        return sInstance;
    }

    public static WxPay getInstance() {
        if (sInstance == null) {
            // getInstance before any newInstance call throws rather than returning null.
            throw new NullPointerException("请先进行初始化");
        }
        return sInstance;
    }


    public WxPay(Activity activity, String wxAppId) {
        this.activity = activity;
        this.api = WXAPIFactory.createWXAPI(activity, wxAppId, true);
        this.api.registerApp(wxAppId);
        // Forwards SDK logs to Logcat under TAG, with the SDK tag and message joined with no
        // separator.
        this.api.setLogImpl(new ILog() {
            @Override
            public void v(String tag, String info) {
                Log.v(TAG, "wxapi log: " + tag + info);
            }

            @Override
            public void d(String tag, String info) {
                Log.d(TAG, "wxapi log: " + tag + info);
            }

            @Override
            public void i(String tag, String info) {
                Log.i(TAG, "wxapi log: " + tag + info);
            }

            @Override
            public void w(String tag, String info) {
                Log.w(TAG, "wxapi log: " + tag + info);
            }

            @Override
            public void e(String tag, String info) {
                Log.e(TAG, "wxapi log: " + tag + info);
            }
        });
    }

    public WxPay setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
        return this;
    }

    public void pay(PayRequest payRequest) {
        this.payRequest = payRequest;
        wxPay();
    }

    public boolean isWXAppInstalled() {
        return api.isWXAppInstalled();
    }


    public boolean isWXPaySupported() {
        // 支持支付的最低微信 SDK 版本
        return api.getWXAppSupportAPI() >= 570425345;
    }

    /**
     * Checks run in order: installation first, then API level; either failing reports a failure
     * and skips sending.
     */
    public final void wxPay() {
        if (!isWXAppInstalled()) {
            handleFailureMsg(payCallback, "wxpay_app_not_install", "未安装微信");
            return;
        }

        if (!isWXPaySupported()) {
            handleFailureMsg(payCallback, "wxpay_not_support", "您的微信版本不支持支付，请安装最新版");
            return;
        }

        // Expected as a JSON object with keys package, appid, sign, signType, partnerid, prepayid,
        // nonceStr and timeStamp; key case matters.
        String orderInfo = payRequest.getActionParams();

        PayReq payReq = new PayReq();
        try {
            // If parsing yields no object, the following getString throws and the catch below
            // reports a parameter error.
            JSONObject jsonObject = JSON.parseObject(orderInfo);
            payReq.packageValue = jsonObject.getString("package");
            payReq.appId = jsonObject.getString("appid");
            payReq.sign = jsonObject.getString("sign");
            payReq.signType = jsonObject.getString("signType");
            payReq.partnerId = jsonObject.getString("partnerid");
            payReq.prepayId = jsonObject.getString("prepayid");
            payReq.nonceStr = jsonObject.getString("nonceStr");
            payReq.timeStamp = jsonObject.getString("timeStamp");
            // A false return means nothing was sent, so the failure is reported now and the
            // callback cleared to block any later report.
            if (!api.sendReq(payReq)) {
                handleFailureMsg(payCallback, "wxpay_params_error", "支付参数错误");
                payCallback = null;
            }
        } catch (Exception e) {

            handleFailureMsg(payCallback, "wxpay_params_error", "支付参数错误");
            payCallback = null;
        }

    }

    /**
     * 处理微信回调的 intent
     *
     * @param intent
     * @return
     */
    public boolean handleIntent(Intent intent) {
        // Returns the SDK's handleIntent result; a response decoded from the intent reaches
        // handleResponse through onResp.
        Log.e(TAG, "---handleIntent---");
        return api.handleIntent(intent, new IWXAPIEventHandler() {
            /**
             * 微信发送的请求将回调到onReq方法
             * @param req
             */
            @Override
            public void onReq(BaseReq req) {
                Log.e(TAG, "---[handleIntent.onReq]-----------------------------------------------");
                Log.e(TAG, "---[handleIntent.onReq]---req.openId--------" + req.openId);
                Log.e(TAG, "---[handleIntent.onReq]---req.transaction---" + req.transaction);
                Log.e(TAG, "---[handleIntent.onReq]---req.getType-------" + req.getType());
            }

            /**
             * 第三方应用发送到微信的请求处理后的响应结果，将回调到onResp方法
             * @param resp
             */
            @Override
            public void onResp(BaseResp resp) {
                Log.e(TAG, "---[handleIntent.onResp]----------------------------------------------");
                Log.e(TAG, "---[handleIntent.onResp]---resp.openId--------" + resp.openId);//	用户的openid
                Log.e(TAG, "---[handleIntent.onResp]---resp.transaction---" + resp.transaction);//	请求的事务
                Log.e(TAG, "---[handleIntent.onResp]---resp.getType-------" + resp.getType());//	ConstantsAPI.COMMAND_PAY_BY_WX,COMMAND_PAY_BY_WX= 5;
                Log.e(TAG, "---[handleIntent.onResp]---resp.errCode-------" + resp.errCode);
                Log.e(TAG, "---[handleIntent.onResp]---resp.errStr--------" + resp.errStr);//	支付结果文字
                handleResponse(resp);
            }
        });
    }


    /**
     * Responses of any other type are ignored, leaving payCallback untouched.
     */
    public final void handleResponse(BaseResp resp) {
        // 5 = COMMAND_PAY_BY_WX
        if (resp.getType() != 5) {
            return;
        }

        // Example: errCode -2 goes to handleAbortMsg with status "-2" and the unknown URL; errCode
        // -1 goes to handleFailureMsg with "-1".
        if (resp.errCode == 0) {
            if (payCallback != null) {
                handleSuccessMsg(payCallback, String.valueOf(resp.errCode), "支付成功");
                // Clearing here means a repeated response finds no callback and is dropped.
                payCallback = null;
            }
        } else if (-2 == resp.errCode) {
            // 用户取消
            if (payCallback != null) {
                handleAbortMsg(payCallback, String.valueOf(resp.errCode), "用户取消");
                payCallback = null;
            }
        } else {
            if (payCallback != null) {
                handleFailureMsg(payCallback, String.valueOf(resp.errCode), "支付失败");
                payCallback = null;
            }
        }
    }

    /**
     * The json and platformOrderId parameters receive a status code and a message text; with a
     * null callback, nothing is reported and the activity stays open.
     */
    public void handleFailureMsg(PayCallback payCallback, String json, String platformOrderId) {
        if (payCallback != null) {
            // Reads payRequest, so pay must have run before any of these helpers.
            payCallback.onPayFailure(payRequest.getFailReturnUrl(), new PayResultInfo(json, platformOrderId, payRequest));
            activity.finish();
        }
    }

    public void handleAbortMsg(PayCallback payCallback, String json, String platformOrderId) {
        if (payCallback != null) {
            payCallback.onPayAbort(payRequest.getUnknownReturnUrl(), new PayResultInfo(json, platformOrderId, payRequest));
            activity.finish();
        }
    }

    public void handleSuccessMsg(PayCallback payCallback, String json, String platformOrderId) {
        if (payCallback != null) {
            payCallback.onPaySuccess(payRequest.getSuccessReturnUrl(), new PayResultInfo(json, platformOrderId, payRequest));
            activity.finish();
        }
    }

    /**
     * 根据errCode返回相应的提示语
     *
     * @param errCode resp.errCode，由支付结果返回
     * @return String 返回错误提示信息
     */
    public static String getPayResponseMessage(String errCode) {
        String message = "";

        // Stays -1 when errCode is null or not an integer, so such input yields the failure prefix
        // plus the -1 text.
        int code = -1;
        try {
            code = Integer.parseInt(errCode);
        } catch (Exception e) {
        }
        if (code == 0) {
            message = "微信支付成功";
        } else {
            message = "微信支付失败：";
        }
        // Example: "-2" gives the failure prefix plus the cancel text; "-9" matches no case and
        // keeps only the prefix; "0" keeps only the success text.
        switch (code) {
            case -1:
                message += "一般错误";
                break;
            case -2:
                message += "微信支付已取消";
                break;
            case -3:
                message += "发送失败";
                break;
            case -4:
                message += "认证被否决";
                break;
            case -5:
                message += "当前微信版本不支持微信支付";
                break;
            default:
                break;
        }
        return message;
    }


    /**
     * After this call handleResponse reports nothing for a pending payment.
     */
    public void clearPayCallback(){
        payCallback=null;
    }
}
