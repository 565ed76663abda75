/*
 * Packs a request's content into a ReqData, picks a transport from the config's protocol flags,
 * sends it through a plugin channel, and reports the response or error to the request's
 * CustomCallback. request drives the flow: onBuildRequestConfig may stop it, protocolOfRequest and
 * buildReqData prepare the data, and doSendReqData dispatches to one of three fetch methods, after
 * which onReqEnd or onReqException is called. State shared with the rest of the payment flow lives
 * in the trade context: result statistics, submit state, session metadata and first-request timing
 * sections. For a first request, timing sections are ended and started in pairs around each stage,
 * so moving a step changes where its time is attributed.
 */
package com.alipay.android.msp.network;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.msp.core.AlertIntelligenceEngine;
import com.alipay.android.msp.core.context.MspContext;
import com.alipay.android.msp.core.context.MspContextManager;
import com.alipay.android.msp.core.context.MspTradeContext;
import com.alipay.android.msp.framework.drm.DrmManager;
import com.alipay.android.msp.framework.exception.NetErrorException;
import com.alipay.android.msp.framework.statisticsv2.ClientEndCode;
import com.alipay.android.msp.framework.statisticsv2.Vector;
import com.alipay.android.msp.framework.statisticsv2.model.StEvent;
import com.alipay.android.msp.network.http.http.PhoneCashierHttpClient;
import com.alipay.android.msp.network.model.CustomCallback;
import com.alipay.android.msp.network.model.NetRequestData;
import com.alipay.android.msp.network.model.NetResponseData;
import com.alipay.android.msp.network.model.ReqData;
import com.alipay.android.msp.network.model.RequestConfig;
import com.alipay.android.msp.network.model.ResData;
import com.alipay.android.msp.pay.TradeLogicData;
import com.alipay.android.msp.plugin.manager.PhoneCashierMspEngine;
import com.alipay.android.msp.plugin.manager.PluginManager;
import com.alipay.android.msp.utils.ApLinkTokenUtils;
import com.alipay.android.msp.utils.ExceptionUtils;
import com.alipay.android.msp.utils.LogAgent;
import com.alipay.android.msp.utils.LogUtil;

import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public final class MspRequestSender {
    public static final String TAG = "MspRequestSender";

    /**
     * Limit in milliseconds for the elapsed time measured in doMsgSourceFetchRpcV2. A cashier/main
     * RPC that takes longer, for example 850 ms, flags the HTTP client to shut down at pay end.
     */
    public static final long NET_COST_TOLERATE = 700L;

    /**
     * Final, so every request made by this sender reads and updates the same trade. Its bizId is
     * also passed to the fetch methods, which look the context up again through MspContextManager.
     */
    @NonNull
    public final MspTradeContext mMspTradeContext;

    public MspRequestSender(@NonNull MspTradeContext mspTradeContext) {
        LogUtil.record(2, TAG, "MspRequestSender", String.format("constructed with %s", mspTradeContext));
        this.mMspTradeContext = mspTradeContext;
    }

    /**
     * Sends one request from start to end and reports through the callback rather than returning a
     * result. Failures are handled at two levels. The outer catch covers configuration and
     * packing: it clears submit state and swallows RejectedExecutionException. The inner catch
     * covers sending: it records a network error code and posts a UI message before notifying the
     * callback.
     */
    public void request(@NonNull NetRequestData requestData, boolean isFirstRequest) {
        LogUtil.record(1, TAG, "request", "NET_REQUEST: " + requestData);
        CustomCallback callback = requestData.getCallback();
        RequestConfig config = requestData.getConfig();
        // These reads come before the try block, so a missing config or statistic event throws to
        // the caller instead of reaching the callback.
        StEvent stEvent = requestData.getConfig().getStatisticEvent();
        try {
            ReqData<?> reqData;
            Protocol protocol;
            if (isFirstRequest) {
                //support scheme trace;
                if (!TextUtils.isEmpty(mMspTradeContext.getSchemeTraceId())) {
                    // Scheme-trace tracker nodes are added only when a trace id exists.
                    // msp_buildRpc, msp_firstReq and msp_firstResp mark the build, send and
                    // response points of the same trace.
                    PhoneCashierMspEngine.getMspWallet().addTrackerNode("PayAndDeduct", "msp_buildRpc", mMspTradeContext.getSchemeTraceId());
                }
            }
            //do some injection before build reqData
            CustomCallback.WhatNext whatNext = callback.onBuildRequestConfig(requestData.getConfig());
            // The callback runs before the protocol and packed data are derived, so any change it
            // makes to the config takes effect. TERMINATE ends the request with no further
            // callback and no statistics.
            LogUtil.record(1, TAG, "request", String.format("onBuildRequestConfig of %s returned %s",
                    requestData, whatNext));
            //if callback check fail
            if (whatNext == CustomCallback.WhatNext.TERMINATE) {
                //end this request;
                return;
            }
            //generate data
            protocol = protocolOfRequest(requestData.getConfig());
            LogUtil.record(1, TAG, "request", String.format("Protocol of %s is %s", requestData, protocol));
            // buildReqData returns null when no channel flag matches; this is handled just below.
            reqData = buildReqData(requestData.getContent(), requestData.getConfig(), mMspTradeContext);
            //check reqData
            if (reqData == null) {
                // A null package is recorded as a packing error. Only RPC_V1 to RPC_V3 use the RPC
                // code here, so RPC_SDK_V3 and HTTP take the HTTP packing code.
                if (protocol == Protocol.RPC_V1 || protocol == Protocol.RPC_V2 || protocol == Protocol.RPC_V3) {
                    mMspTradeContext.getStatisticInfo().updateAttr(Vector.Result, "clientEndCode", ClientEndCode.APPERROR_RPCPACKEAGE + "");
                } else {
                    mMspTradeContext.getStatisticInfo().updateAttr(Vector.Result, "clientEndCode", ClientEndCode.APPERROR_HTTPPACKEAGE + "");
                }
                // Thrown inside the outer try, so the outer catch clears submit state and calls
                // onReqException.
                throw new RuntimeException("ReqData is null!");
            }
            // Closes the build section and opens the thread section of the first-request timing.
            // The wallet path skips this. Errors are only logged, so timing problems cannot fail
            // the request.
            if (isFirstRequest) {
                try {
                    if (!mMspTradeContext.isFromWallet()) {
                        PhoneCashierMspEngine.getMspWallet().endSpiderSection("BIZ_MSP_START_CASHIER", "FIRST_REQUEST_RPC_BUILD");
                        PhoneCashierMspEngine.getMspWallet().startSpiderSection("BIZ_MSP_START_CASHIER", "FIRST_REQUEST_RPC_THREAD");
                    }
                } catch (Throwable error) {
                    LogUtil.printExceptionStackTrace(error);
                }
            }
            if (isFirstRequest) {
                //support scheme trace;
                if (!TextUtils.isEmpty(mMspTradeContext.getSchemeTraceId())) {
                    PhoneCashierMspEngine.getMspWallet().addTrackerNode("PayAndDeduct", "msp_firstReq", mMspTradeContext.getSchemeTraceId());
                }
            }
            // Sent down to the fetch methods, which resolve their own trade context and request
            // config from this id.
            int bizId = mMspTradeContext.getBizId();
            LogUtil.record(2, TAG, "request", String.format("Scheduling request %s of bizId %s, reqData = %s",
                    requestData, bizId, reqData));
            // failures from here on are reported as network errors
            try {
                ResData<?> resData = null;
                // Moves first-request timing from the thread section to the RPC cost section. The
                // RPC cost section is closed after the response, or in the catch below for
                // NetErrorException.
                if (isFirstRequest) {
                    try {
                        if (!mMspTradeContext.isFromWallet()) {
                            PhoneCashierMspEngine.getMspWallet().endSpiderSection("BIZ_MSP_START_CASHIER", "FIRST_REQUEST_RPC_THREAD");
                            PhoneCashierMspEngine.getMspWallet().startSpiderSection("BIZ_MSP_START_CASHIER", "FIRST_REQUEST_RPC_COST");
                        }
                    } catch (Throwable error) {
                        LogUtil.printExceptionStackTrace(error);
                    }
                }
                // Records the packed request length first. It is replaced below when the channel
                // reports a non-zero request size.
                stEvent.onStatistic("sendMsg", reqData.getLength() + "");
                mMspTradeContext.setHasRPC(true);
                // Follow-up requests mark the session metadata with hasFollowingUpRpc. The first
                // request instead stores the degrade switch, which defaults to false. If reading
                // it throws, the context keeps whatever value it already had.
                if (!isFirstRequest) {
                    JSONObject data = new JSONObject();
                    data.put("hasFollowingUpRpc", true);
                    mMspTradeContext.setMetaSessionData(data);
                } else {
                    try {
                        //fast degrade last version time
                        DrmManager drmManager = DrmManager.getInstance(mMspTradeContext.getContext());
                        boolean isDegrade = drmManager.isDegrade("degrade_send_first_page_notice", false, mMspTradeContext.getContext());
                        mMspTradeContext.setDegradeToOldTime(isDegrade);
                    } catch (Throwable throwable) {
                        //ignore
                    }
                }
                // Starts an alert action keyed by route. For example, type "cashier" and method
                // "main" give "/cashier/main".
                AlertIntelligenceEngine.startAction(mMspTradeContext, "rpc_cashier", "/" + config.getType() + "/" + config.getMethod(), null, null);
                // May return null without throwing, for example when the trade context or its
                // logic data cannot be found by bizId, or when the RPC v2 path decides a failure
                // belongs to a sync pay process.
                resData = doSendReqData(reqData, protocol, bizId, requestData.getConfig());
                if (isFirstRequest) {
                    try {
                        if (!mMspTradeContext.isFromWallet()) {
                            PhoneCashierMspEngine.getMspWallet().endSpiderSection("BIZ_MSP_START_CASHIER", "FIRST_REQUEST_RPC_COST");
                        }
                    } catch (Throwable error) {
                        LogUtil.printExceptionStackTrace(error);
                    }
                }
                if (isFirstRequest) {
                    //support scheme trace;
                    if (!TextUtils.isEmpty(mMspTradeContext.getSchemeTraceId())) {
                        PhoneCashierMspEngine.getMspWallet().addTrackerNode("PayAndDeduct", "msp_firstResp", mMspTradeContext.getSchemeTraceId());
                    }
                }
                LogUtil.record(2, "MspRequestSender:request", "oriReqData=" + reqData.getLength() + " ，reqData="
                        + (resData == null ? -1 : resData.getReqDataSize()) + "oriResData=" + (resData == null ? -1 : resData.getLength()) + " ，resData=" +
                        (resData == null ? -1 : resData.getResDataSize()));
                // recvMsg prefers the channel's reported response size and falls back to the raw
                // length. For example, size 0 and length 512 record "512"; a null response records
                // "0".
                if (resData != null && resData.getResDataSize() != 0) {
                    stEvent.onStatistic("recvMsg", resData.getResDataSize() + "");
                } else {
                    stEvent.onStatistic("recvMsg", (resData == null ? 0 : resData.getLength()) + "");
                }
                if (resData != null && resData.getReqDataSize() != 0) {
                    stEvent.onStatistic("sendMsg", resData.getReqDataSize() + "");
                }
                // Server cost is recorded as 0 when there is no response, so a missing response is
                // not shown as an absent value.
                stEvent.onStatistic("serverCost", (resData == null ? 0 : resData.getServerCost()) + "");
                LogUtil.record(2, "MspRequestSender:serverCost", "protocol=" + protocol + " , time=" + (resData == null ? 0 : resData.getServerCost()));
                //response process
                if (resData != null) {
                    // The response keeps a link to the original request data for the callback.
                    // TERMINATE returns here, but nothing follows this branch, so continuing would
                    // have the same effect.
                    NetResponseData responseData = new NetResponseData(requestData, resData);
                    LogUtil.record(1, TAG, "request", String.format("handling response: %s", responseData));
                    //notify callback
                    CustomCallback.WhatNext resWhatNext = callback.onReqEnd(responseData);
                    if (resWhatNext == CustomCallback.WhatNext.TERMINATE) {
                        return;
                    }
                } else if (mMspTradeContext.isPaying() && mMspTradeContext.getMspWindowClient() != null
                        && mMspTradeContext.getMspWindowClient().getCurrentPresenter() != null && !mMspTradeContext.isExit()) {
                    // A null response during an active payment with a presenter still shown is
                    // recorded as an unpacking error and logged. The callback is not notified in
                    // this branch.
                    if (protocol == Protocol.RPC_V1 || protocol == Protocol.RPC_V2 || protocol == Protocol.RPC_V3) {
                        mMspTradeContext.getStatisticInfo().updateAttr(Vector.Result, "clientEndCode", ClientEndCode.APPERROR_RPCUNPACKEAGE + "");
                    } else {
                        mMspTradeContext.getStatisticInfo().updateAttr(Vector.Result, "clientEndCode", ClientEndCode.APPERROR_HTTPUNPACKEAGE + "");
                    }
                    Throwable t = new RuntimeException("ResData should not be null!");
                    LogUtil.printExceptionStackTrace(t);
                } else {
                    // When the trade is not paying, has no presenter or has exited, a null
                    // response is only logged.
                    LogUtil.record(4, "MspRequestSender:request", "mMspTradeContext" + mMspTradeContext.isPaying() + " mMspTradeContext=" + mMspTradeContext);
                }
            } catch (Throwable throwable) {
                // The success path never reached the point where the RPC cost section closes, so
                // it is closed here for network errors on the first request.
                if (throwable instanceof NetErrorException && isFirstRequest) {
                    try {
                        if (!mMspTradeContext.isFromWallet()) {
                            PhoneCashierMspEngine.getMspWallet().endSpiderSection("BIZ_MSP_START_CASHIER", "FIRST_REQUEST_RPC_COST");
                        }
                    } catch (Throwable error) {
                        LogUtil.printExceptionStackTrace(error);
                    }
                }
                LogUtil.record(8, TAG, "request", "exception occurred while requesting: " + requestData + " e" + throwable.toString());
                LogUtil.printExceptionStackTrace(throwable);
                // A NetErrorException whose string form equals "rpc_13", raised after the trade
                // has exited, ends the request silently: no error code, no UI message and no
                // callback.
                if (throwable instanceof NetErrorException && (TextUtils.equals("rpc_13", throwable.toString())) &&
                        (mMspTradeContext != null && mMspTradeContext.isExit())) {
                    return;
                }
                // Unlike the packing error above, RPC_SDK_V3 counts as an RPC here. Only HTTP
                // takes the HTTP network error code.
                if (protocol == Protocol.RPC_V1 || protocol == Protocol.RPC_V2 || protocol == Protocol.RPC_V3 || protocol == Protocol.RPC_SDK_V3) {
                    mMspTradeContext.getStatisticInfo().updateAttr(Vector.Result, "clientEndCode", ClientEndCode.NETERROR_RPC + "");
                } else {
                    mMspTradeContext.getStatisticInfo().updateAttr(Vector.Result, "clientEndCode", ClientEndCode.NETERROR_HTTP + "");
                }
                // The UI message for this bizId is sent before the callback learns of the error.
                ExceptionUtils.sendUiMsgWhenException(bizId, throwable);
                callback.onReqException(throwable);
            }
        } catch (Throwable throwable) {
            LogUtil.record(8, TAG, "request", "exception occurred while requesting: " + requestData);
            LogUtil.printExceptionStackTrace(throwable);
            // Reached on configuration and packing failures, and on anything escaping the inner
            // catch. Submit state is cleared before the early return, so even a rejected execution
            // leaves the trade no longer submitting.
            mMspTradeContext.setSubmitState(false);
            if (throwable instanceof RejectedExecutionException) {
                return;
            }
            callback.onReqException(throwable);
        }
    }

    /**
     * Dispatches on protocol. RPC_V1 goes to the v1 fetch; RPC_V2, RPC_V3 and RPC_SDK_V3 share the
     * v2 fetch; HTTP goes to the byte channel. Any other value throws. The action type is recorded
     * on the statistic event first, inside a short first-request timing section.
     */
    @Nullable
    private ResData doSendReqData(ReqData reqData, Protocol protocol, int bizId, RequestConfig requestConfig) throws Exception {
        //send reqData
        ResData resData = null;
        try {
            if (requestConfig != null && requestConfig.isFirstRequest() && !mMspTradeContext.isFromWallet()) {
                PhoneCashierMspEngine.getMspWallet().startSpiderSection("BIZ_MSP_START_CASHIER", "FIRST_REQUEST_doSendReqData");
            }
        } catch (Throwable error) {
            LogUtil.printExceptionStackTrace(error);
        }
        StEvent stEvent = null;
        if (requestConfig != null) {
            stEvent = requestConfig.getStatisticEvent();
            if (stEvent != null) {
                stEvent.onStatistic("actionType", requestConfig.getMiniDispatchType());
            }
        }
        try {
            if (requestConfig != null && requestConfig.isFirstRequest() && !mMspTradeContext.isFromWallet()) {
                PhoneCashierMspEngine.getMspWallet().endSpiderSection("BIZ_MSP_START_CASHIER", "FIRST_REQUEST_doSendReqData");
            }
        } catch (Throwable error) {
            LogUtil.printExceptionStackTrace(error);
        }
        switch (protocol) {
            case RPC_V1:
                resData = doMsgSourceFetchRpc(reqData, bizId, stEvent);
                break;
            case RPC_V2:
            case RPC_V3:
            case RPC_SDK_V3:
                // The first-request flag here comes from the config, not from the isFirstRequest
                // argument of request, so the two can differ.
                resData = doMsgSourceFetchRpcV2(reqData, bizId, (requestConfig != null && requestConfig.isFirstRequest()), stEvent);
                break;
            case HTTP:
                resData = doMsgFlybirdFetchNet(reqData, bizId);
                break;
            default:
                throw new RuntimeException("Unknown protocol: " + protocol);
        }
        // Links the response to the data that produced it, so later handlers can read the request
        // from the response.
        if (resData != null) {
            //set associated reqData
            resData.mReqData = reqData;
        }
        return resData;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    private ResData<byte[]> doMsgFlybirdFetchNet(ReqData<byte[]> data, int bizId) throws Exception {
        // Resolves the trade context again by bizId, and sends with the config stored in its trade
        // logic data rather than the config passed to doSendReqData. If either is missing, the
        // method returns null without sending.
        MspTradeContext mspTradeContext = MspContextManager.getInstance().getTradeContextByBizId(bizId);
        /**主要用来向服务器请求数据*/
        final long STARTTIME = SystemClock.elapsedRealtime();
        ResData<byte[]> response = null;
        if (mspTradeContext != null) {
            TradeLogicData tradeData = mspTradeContext.getTradeLogicData();
            if (tradeData != null) {
                RequestConfig requestConfig = tradeData.getRequestConfig();
                response = PluginManager.getTransChannel().requestData(data, requestConfig);
            }
        }
        return response;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    private ResData<Map<String, String>> doMsgSourceFetchRpc(ReqData<Map<String, String>> data, int bizId, StEvent stEvent) throws Exception {
        // Uses the same lookup as the HTTP path. On any failure it records an empty netCost on the
        // statistic event, then rethrows.
        MspTradeContext mspTradeContext = null;
        ResData<Map<String, String>> response = null;
        try {
            mspTradeContext = MspContextManager.getInstance().getTradeContextByBizId(bizId);
            if (mspTradeContext != null) {
                TradeLogicData tradeData = mspTradeContext.getTradeLogicData();
                if (tradeData != null) {
                    RequestConfig requestConfig = tradeData.getRequestConfig();
                    response = PluginManager.getPbChannel().requestByPbv1(data, requestConfig);
                }
            }
        } catch (Throwable throwable) {
            if (stEvent != null) {
                stEvent.onStatistic("netCost", "");
            }
            throw throwable;
        }
        return response;
    }

    @Nullable
    private ResData<Map<String, String>> doMsgSourceFetchRpcV2(ReqData<Map<String, String>> data, int bizId, boolean isFirstReq, StEvent stEvent) throws Exception {
        // Set only for the cashier/main route. Combined with the elapsed time, it decides whether
        // the HTTP client shuts down at pay end.
        boolean shutdown = false;
        try {
            if (isFirstReq && !mMspTradeContext.isFromWallet()) {
                PhoneCashierMspEngine.getMspWallet().startSpiderSection("BIZ_MSP_START_CASHIER", "FIRST_REQUEST_doMsgSourceFetchRpcV2");
            }
        } catch (Throwable error) {
            LogUtil.printExceptionStackTrace(error);
        }
        /**主要用来向服务器请求数据*/
        final long STARTTIME = SystemClock.elapsedRealtime();
        ResData<Map<String, String>> response = null;
        TradeLogicData tradeLogicData = null;
        try {
            MspTradeContext mspTradeContext = MspContextManager.getInstance().getTradeContextByBizId(bizId);
            if (mspTradeContext != null) {
                tradeLogicData = mspTradeContext.getTradeLogicData();
            }
            if (tradeLogicData != null) {
                RequestConfig requestConfig = tradeLogicData.getRequestConfig();
                shutdown = TextUtils.equals("cashier", requestConfig.getType())
                        && TextUtils.equals("main", requestConfig.getMethod());

                try {
                    // The timing section ends here on success, before the network call. It
                    // therefore covers only the context lookup. The catch below ends it on
                    // failure.
                    if (isFirstReq && !mMspTradeContext.isFromWallet()) {
                        PhoneCashierMspEngine.getMspWallet().endSpiderSection("BIZ_MSP_START_CASHIER", "FIRST_REQUEST_doMsgSourceFetchRpcV2");
                    }
                } catch (Throwable error) {
                    LogUtil.printExceptionStackTrace(error);
                }
                try {
                    // Builds the route path, for example "/cashier/main", for the pre-request
                    // exposure call. A failure there is only logged.
                    String rt = "/";
                    Context context = mspTradeContext.getContext();
                    String rpcToken = mspTradeContext.getApLinkToken();
                    String orderInfo = mspTradeContext.getOrderInfo();
                    rt += requestConfig.getType() + "/";
                    rt += requestConfig.getMethod();
                    ApLinkTokenUtils.spmExpBeforeRequest(context, rpcToken, orderInfo, rt);
                } catch (Throwable error) {
                    LogUtil.printExceptionStackTrace(error);
                }
                // Both v3 flags use the v3 channel and every other config uses v2. This matches
                // protocolOfRequest, which sends RPC_V2, RPC_V3 and RPC_SDK_V3 here.
                if (requestConfig.isPbv3() || requestConfig.isPbv3ForSdk()) {
                    response = PluginManager.getPbChannel().requestByPbv3(data, requestConfig);
                } else {
                    response = PluginManager.getPbChannel().requestByPbv2(data, requestConfig);
                }
            }
        } catch (Throwable throwable) {
            try {
                if (isFirstReq && !mMspTradeContext.isFromWallet()) {
                    PhoneCashierMspEngine.getMspWallet().endSpiderSection("BIZ_MSP_START_CASHIER", "FIRST_REQUEST_doMsgSourceFetchRpcV2");
                }
            } catch (Throwable error) {
                LogUtil.printExceptionStackTrace(error);
            }
            if (stEvent != null) {
                stEvent.onStatistic("netCost", "");
            }
            // Decides whether a failure belongs to a sync pay process and returns null instead of
            // throwing. This happens when syncMutex is true and the MspContext's net handler shows
            // the sync result, or when syncMutex is absent and the trade has exited. If the action
            // JSON is missing or unparsable, the error is only logged and the failure is rethrown.
            boolean isSyncPayProcess = false;
            if (tradeLogicData != null) {
                //check if syncPayProcess
                try {
                    JSONObject actionJson = JSON.parseObject(tradeLogicData.getRequestConfig().getActionJson());
                    if (actionJson.containsKey("syncMutex")) {
                        boolean isSync = actionJson.getBooleanValue("syncMutex");
                        MspContext mspContext = MspContextManager.getInstance().getMspContextByBizId(tradeLogicData.getRequestConfig().getBizId());
                        if (isSync && (mspContext != null && mspContext.getMspNetHandler().isShowSyncPayResult())) {
                            isSyncPayProcess = true;
                        }
                    } else if (mMspTradeContext != null && mMspTradeContext.isExit()) {
                        isSyncPayProcess = true;
                    }
                } catch (Throwable error) {
                    LogUtil.printExceptionStackTrace(error);
                }
            }
            if (isSyncPayProcess) {
                return null;
            }
            // Clears submit state for the trade found by bizId before the error propagates to
            // request, which reports it as a network error.
            MspTradeContext tradeContext = MspContextManager.getInstance().getTradeContextByBizId(bizId);
            if (tradeContext != null) {
                tradeContext.setSubmitState(false);
            }
            throw throwable;
        }
        LogAgent.onFormStart();
        // The elapsed time covers the context lookup and the exposure call as well as the network
        // round trip. For example, 900 ms on cashier/main exceeds the 700 ms limit and sets the
        // shutdown flag.
        final long NETEND = SystemClock.elapsedRealtime() - STARTTIME;
        if (NETEND > NET_COST_TOLERATE && shutdown) {
            LogUtil.record(4, TAG, "doMsgSourceFetchRpcV2", "PBV2.setNeedShotdown:true");
            PhoneCashierHttpClient.setIsNeedShutdownAtPayEnd(true);
        }
        return response;
    }

    /**
     * 根据请求配置，判断请求使用的协议
     *
     * @param requestConfig 请求配置
     * @return 请求协议
     */
    @NonNull
    public static Protocol protocolOfRequest(@NonNull RequestConfig requestConfig) {
        // The checks run in a fixed order, so when several flags are set the earliest wins: a
        // config marked both pbv2 and pbv3 resolves to RPC_V2. Bytes, dynamic-host and unflagged
        // configs all fall through to HTTP.
        if (requestConfig.isPbV1()) {
            return Protocol.RPC_V1;
        } else if (requestConfig.isPbv2()) {
            return Protocol.RPC_V2;
        } else if (requestConfig.isPbv3()) {
            return Protocol.RPC_V3;
        } else if (requestConfig.isPbv3ForSdk()) {
            return Protocol.RPC_SDK_V3;
        } else {
            return Protocol.HTTP;
        }
    }


    /**
     * 通过原数据内容和配置生成{@link ReqData}数据，无法识别通道时返回null！
     *
     * @param content      原数据
     * @param reqConfig    请求配置
     * @param mspTradeContext 交易上下文
     * @return ReqData实例，可能为null
     * @throws JSONException
     */
    @Nullable
    public static ReqData buildReqData(String content, RequestConfig reqConfig, MspTradeContext mspTradeContext) throws JSONException {
        ReqData reqData = null;

        // Read once and passed to whichever packer runs. Every packer therefore receives the same
        // bizId that request later uses for sending.
        final int curBizId = mspTradeContext.getBizId();
        LogUtil.record(15, TAG, "buildReqData", "packing data of bizId: " + curBizId);

        // PBV2 and PBV3 share one packer, and the v3-for-SDK variant has its own. Only the first
        // matching flag in this order is used.
        if (reqConfig.isPbv2() || reqConfig.isPbv3()) {
            //PBV2或者PBV3
            reqData = PackUtils.packagePbv2Data(content, curBizId, reqConfig);
        } else if (reqConfig.isPbv3ForSdk()) {
            reqData = PackUtils.packagePbv3DataForSdk(content, curBizId, reqConfig);
        } else if (reqConfig.isPbV1()) {
            reqData = PackUtils.packagePbv1Data(content, curBizId, reqConfig);
        } else if (reqConfig.isBytes()) {
            reqData = PackUtils.packageBytesData(content, curBizId, reqConfig);
        } else if (reqConfig.isDynamicHost()) {
            reqData = PackUtils.packageDynamicHostData(content, curBizId, reqConfig);
        } else {
            // No channel flag matched. The null return makes request record a packing error code
            // and raise an exception.
            LogUtil.record(8, TAG, "buildReqData", "cannot convert to ReqData due to unknown channel.");
        }
        return reqData;
    }

    @Override
    public String toString() {
        // Identifies the sender by its trade, for example "<MspRequestSender of trade 42>" for
        // bizId 42.
        return String.format("<%s of trade %s>", TAG, mMspTradeContext.getBizId());
    }
}
