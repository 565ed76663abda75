/*
 * Runs the cashier page's requests: an initial build, an adjust request when a component changes,
 * and an order creation on submit whose result is handed to PayTask. Each stage shows or dismisses
 * loading through the presenter's StatusManager and reports to an optional
 * ResponseProcessListener. initRequester must run before build, submit or sendRespondRequest,
 * because it reads cashierConfig from the presenter and creates the requesters they use. The
 * PayRequest parsed in submit is kept so that onActivityResult can turn an external payment result
 * into success, failure or abort calls on the configured PayCallback.
 */
package com.alibaba.android.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.halo.monitor.MonitorFactory;
import com.alibaba.android.pay.ICashierAlarmMonitor;
import com.alibaba.android.pay.PayRequest;
import com.alibaba.android.pay.PayResultInfo;
import com.alibaba.android.pay.PayTask;
import com.alibaba.android.request.DataSetting;
import com.alibaba.android.request.bizRequest.AdjustOrderRequester;
import com.alibaba.android.request.bizRequest.BuildOrderRequester;
import com.alibaba.android.request.bizRequest.CreateOrderRequester;
import com.alibaba.android.request.bizRequest.MockBuildOrderRequester;
import com.alibaba.android.ultron.trade.data.request.ApiSetting;
import com.alibaba.android.ultron.trade.event.base.TradeEvent;
import com.alibaba.android.ultron.trade.presenter.BaseDataManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.android.ultron.common.model.IDMComponent;
import com.taobao.android.ultron.common.utils.UnifyLog;
import com.taobao.android.ultron.datamodel.AbsRequestCallback;
import com.taobao.android.ultron.datamodel.IDMContext;
import com.taobao.android.ultron.datamodel.imp.DMContext;

import java.util.Map;

import mtopsdk.mtop.domain.MtopResponse;

public class CashierDataManager extends BaseDataManager{
    /**
     * Log tag passed to UnifyLog.trace when an adjust response has no body.
     */
    public final static String TAG = "RateDataManager";

    /**
     * Action codes passed to ResponseProcessListener.onStart and, for REQ_SUBMIT, to StatusManager
     * in sendRespondRequest.
     */
    public static final int REQ_BUILD = 0;
    public static final int REQ_ASYNC = 1;
    public static final int REQ_SUBMIT = 2;

    public Activity activity;
    public CashierConfig cashierConfig;
    public ResponseProcessListener responseProcessListener;
    public DataSetting mDataSetting;
    /**
     * Null until a submit response carries a "result" object; onActivityResult ignores results
     * while it is null.
     */
    public PayRequest payRequest;

    public CashierDataManager(Activity activity, CashierPresenter cashierPresenter) {
        super(cashierPresenter);
        this.activity = activity;
        setDataContext(new DMContext(false));
    }

    public CashierDataManager setResponseProcessListener(ResponseProcessListener responseProcessListener) {
        this.responseProcessListener = responseProcessListener;
        return this;
    }


    /**
     * 将传入的接口配置合并到当前配置中
     */
    public void setApiSetting(ApiSetting apiSetting) {
        // Before initRequester creates mDataSetting, or with a null argument, the call does
        // nothing.
        if (apiSetting != null && mDataSetting != null) {
            mDataSetting.mergeApiSettings(apiSetting);
        }
    }

    /**
     * 返回当前的接口配置，未初始化时返回null
     */
    public ApiSetting getApiSetting() {
        return (mDataSetting != null) ? mDataSetting.getApiSettings() : null;
    }

    /**
     * 收银台的接口定义
     */
    @Override
    public void initRequester() {
        // Casts the presenter, so this manager requires a CashierPresenter; cashierConfig must be
        // set on it by this point.
        cashierConfig = ((CashierPresenter) mPresenter).getCashierConfig();
        mDataSetting = DataSetting.newInstance();
        // An empty mockInfo uses the real build request; any other value uses the mock requester
        // with that data.
        if(TextUtils.isEmpty(cashierConfig.mockInfo)){
            mBuildRequester = new BuildOrderRequester(this, mContext, mDataSetting.getApiSettings().getBuildOrder());
        }else{
            mBuildRequester = new MockBuildOrderRequester(this, mContext, mDataSetting.getApiSettings().getBuildOrder(), cashierConfig.mockInfo);
        }

        mAdjustRequester = new AdjustOrderRequester(this, mContext, mDataSetting.getApiSettings().getAdjustOrder());
        mCreateRequester = new CreateOrderRequester(this, mContext, mDataSetting.getApiSettings().getCreateOrder());
    }

    /**
     * 关联渲染
     */
    @Override
    public void sendRespondRequest(IDMComponent trigger, TradeEvent tradeEvent, boolean isRollBack, final AbsRequestCallback callback, Object requestObject) {
        // Records the triggering component on the adjust requester before the request is sent.
        AdjustOrderRequester adjustOrderRequester = (AdjustOrderRequester) getAdjustRequester();
        adjustOrderRequester.setTrigger(trigger);
        ((CashierPresenter) mPresenter).getStatusManager().showLoading(REQ_SUBMIT);

        /*加载状态回调*/
        if (responseProcessListener != null) {
            // The listener is told REQ_ASYNC, while the loading state above uses REQ_SUBMIT.
            responseProcessListener.onStart(REQ_ASYNC);
        }

        adjustOrderRequester.sendRequest(new AbsRequestCallback() {
            @Override
            public void onError(int requestType, MtopResponse response, Object handler, boolean isCache, Map params) {
                // A null response returns at once, before the event rollback and the loading
                // dismissal below.
                if (response == null) {
                    return;
                }
                if(tradeEvent != null){
                    // Reverts the triggering event so the page does not keep a change the server
                    // refused.
                    tradeEvent.rollback();
                }

                final String errCode = response.getRetCode();
                final String errMsg = response.getRetMsg();

                ((CashierPresenter) mPresenter).getStatusManager().dismissLoading(REQ_SUBMIT);
                ((CashierPresenter) mPresenter).getStatusManager().notifyOnError(REQ_SUBMIT, response);

                if (responseProcessListener != null) {
                    responseProcessListener.onError(requestType, response, handler, isCache, params);
                }
            }

            @Override
            public void onSuccess(int requestType, MtopResponse response, Object dmComponent, IDMContext context, Map params) {
                /*关闭loading*/
                ((CashierPresenter) mPresenter).getStatusManager().dismissLoading(REQ_SUBMIT);

                // 3.更新收银台页面
                byte[] data = response.getBytedata();
                // An empty body is reported as empty and ends the callback, so the page is not
                // rebuilt and the listener gets no success call.
                if (data == null || data.length == 0) {
                    ((CashierPresenter) mPresenter).getStatusManager().notifyOnEmpty(REQ_SUBMIT, response);
                    UnifyLog.trace(((CashierPresenter) mPresenter).getModuleName(), TAG, "respondToLinkage onSuccess data empty");
                    return;
                }

                // 刷新整个收银台
                ((CashierPresenter) mPresenter).rebuild(mDataSource);

                // 4.返回成功状态
                if (responseProcessListener != null) {
                    responseProcessListener.onSuccess(requestType, response, dmComponent, context, params);
                }
            }
        }, mDataContext, null);
    }

    /**
     * 创建
     */
    public void build(final AbsRequestCallback callback) {
        // Without a callback nothing is sent and the listener is never told a build started.
        if (callback == null) return;

        if (responseProcessListener != null) {
            responseProcessListener.onStart(REQ_BUILD);
        }

        mBuildRequester.sendRequest(new AbsRequestCallback() {
            @Override
            public void onError(int requestType, MtopResponse response, Object handler, boolean isCache, Map params) {
                // The caller's callback runs first, then the listener, on both error and success.
                callback.onError(requestType,response,handler,isCache,params);

                if (responseProcessListener != null) {
                    responseProcessListener.onError(requestType, response, handler, isCache, params);
                }
            }

            @Override
            public void onSuccess(int requestType, MtopResponse response, Object dmComponent, IDMContext context, Map params) {

                callback.onSuccess(requestType,response, dmComponent, context, params);

                if (responseProcessListener != null) {
                    responseProcessListener.onSuccess(requestType, response, dmComponent, context, params);
                }
            }
        }, mDataContext, null);
    }

    /**
     * 提交订单
     */
    public void submit() {
        ((CashierPresenter) mPresenter).getStatusManager().showLoading(3);

        if (responseProcessListener != null) {
            responseProcessListener.onStart(REQ_SUBMIT);
        }

        mCreateRequester.sendRequest(new AbsRequestCallback() {
            @Override
            public void onError(int requestType, MtopResponse response, Object handler, boolean isCache, Map params) {
                ((CashierPresenter) mPresenter).getStatusManager().dismissLoading(3);

                // Network or server errors are reported to the pay callback with the response's
                // code and message and no PayRequest.
                submitPayFailed(response.getRetCode(), response.getRetMsg(), null);

                if (responseProcessListener != null) {
                    responseProcessListener.onError(requestType, response, handler, isCache, params);
                }
            }

            @Override
            public void onSuccess(int requestType, MtopResponse response, Object dmComponent, IDMContext context, Map params) {
                ((CashierPresenter) mPresenter).getStatusManager().dismissLoading(3);

                // The body must be JSON with a "data" object; a missing body or missing "data"
                // throws here.
                com.alibaba.fastjson.JSONObject result = JSON.parseObject(new String(response.getBytedata()));
                com.alibaba.fastjson.JSONObject dataJson = result.getJSONObject("data");
                // If "data" holds a "result", it becomes the PayRequest; otherwise "responseCode"
                // and "responseMessage" are read as the failure.
                if(dataJson.containsKey("result")) {
                    com.alibaba.fastjson.JSONObject resultJson = dataJson.getJSONObject("result");
                    payRequest = JSON.toJavaObject(resultJson, PayRequest.class);
                    // A successful order starts payment with the config's wallet parameters, the
                    // page's monitor, and the callback and interceptor that will receive the
                    // outcome.
                    if (payRequest.isSucceeded()) {
                        new PayTask()
                                .setAlipayExtendParams(cashierConfig.alipayExtendParams)
                                .setWxAppId(cashierConfig.wxAppId)
                                .setMonitor((ICashierAlarmMonitor) MonitorFactory.find(CashierConfig.PAGE_CASHIER))
                                .setUnionPayMode(cashierConfig.unionPayMode)
                                .setUnionPayMerId(cashierConfig.unionPayMerId)
                                .executePay(activity, payRequest, cashierConfig.payCallback, cashierConfig.payInterceptor);
                    } else {
                        // A failed order reports its own error code and message, along with the
                        // PayRequest.
                        submitPayFailed(payRequest.getErrorCode(), payRequest.getErrorMessage(), payRequest);
                    }
                }else{
                    String errCode = dataJson.getString("responseCode");
                    String errMessage = dataJson.getString("responseMessage");
                    submitPayFailed(errCode,errMessage, null);
                }

                // The listener is told of success whenever the network call succeeded, even if the
                // order or payment then failed.
                if (responseProcessListener != null) {
                    responseProcessListener.onSuccess(requestType, response, dmComponent, context, params);
                }
            }
        }, mDataContext, null);
    }

    /**
     * Wraps the error in a PayResultInfo and reports it with an empty return URL;
     * cashierConfig.payCallback must be set.
     */
    public void submitPayFailed(String errorCode, String errorMessage, PayRequest payRequest) {
        PayResultInfo payResultInfo = new PayResultInfo(errorCode, errorMessage, payRequest);
        cashierConfig.payCallback.onPayFailure("", payResultInfo);
    }

    /**
     * 处理外部onActivityResult的值
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are ignored when there is no intent or no pay callback to inform.
        if (data == null || cashierConfig.payCallback == null) {
            return;
        }

        Bundle extras = data.getExtras();
        if (extras == null) {
            return;
        }

        // The status comes from "pay_result" and the description from "result_data".
        String resultStatus = extras.getString("pay_result");
        String resultDesc = extras.getString("result_data");
        // A result only counts after submit has stored a PayRequest, which supplies the return URL
        // for each outcome.
        if (!TextUtils.isEmpty(resultStatus) && payRequest != null) {
            // Matching ignores case, so "SUCCESS" also leads to onPaySuccess; a status other than
            // success, fail or cancel produces no callback.
            if (resultStatus.equalsIgnoreCase("success")) {
                PayResultInfo result = new PayResultInfo(resultStatus, resultDesc, payRequest);
                cashierConfig.payCallback.onPaySuccess(payRequest.getSuccessReturnUrl(), result);
            } else if (resultStatus.equalsIgnoreCase("fail")) {
                PayResultInfo result = new PayResultInfo(resultStatus, resultDesc, payRequest);
                cashierConfig.payCallback.onPayFailure(payRequest.getFailReturnUrl(), result);
            } else if (resultStatus.equalsIgnoreCase("cancel")) {
                PayResultInfo result = new PayResultInfo(resultStatus, resultDesc, payRequest);
                cashierConfig.payCallback.onPayAbort(payRequest.getUnknownReturnUrl(), result);
            }
        }
    }

    /**
     * onStart receives one of the REQ_ codes, while onSuccess and onError receive the requestType
     * passed in by the requester's callback.
     */
    public interface ResponseProcessListener {

        void onStart(int action);

        /**
         * 返回成功状态
         */
        void onSuccess(int action, MtopResponse response, Object mtopStatHandler, IDMContext context, Map<String, ? extends Object> params);

        /**
         * 返回失败状态
         */
        void onError(int action, MtopResponse response, Object mtopStatHandler, boolean isCache, Map<String, ? extends Object> params);
    }
}
