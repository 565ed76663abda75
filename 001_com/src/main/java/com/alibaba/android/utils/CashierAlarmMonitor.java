/*
 * Reports each stage of a payment task twice. Each commit method first sends a user-tracking hit
 * named after the stage, then commits an AlarmArg built from "finish-task" and a stage word under
 * the performance monitor point. Start, success, failure, unknown and cancel map to the hits
 * payment_start, payment_success, payment_failure, payment_unknown and payment_cancel. The result
 * methods also pass the result status as the hit's code and, except on success, the result string
 * to the alarm.
 */
package com.alibaba.android.utils;

import android.text.TextUtils;

import com.alibaba.android.halo.monitor.AlarmMonitor;
import com.alibaba.android.halo.monitor.bean.AlarmArg;
import com.alibaba.android.pay.ICashierAlarmMonitor;
import com.alibaba.android.pay.PayRequest;
import com.alibaba.android.pay.PayResultInfo;
import com.ut.mini.UTAnalytics;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.util.HashMap;

/**
 * 支付统一的告警监控实现
 */

public class CashierAlarmMonitor extends AlarmMonitor implements ICashierAlarmMonitor {

    /**
     * 性能monitorPoint标识
     */
    private static final String PERFORMANCE = "performance";

    @Override
    public void commitFinishTaskStart(PayRequest request) {
        sendTrack("payment_start", request);
        commit(PERFORMANCE, AlarmArg.build("finish-task", "", "commit", ""));
    }

    @Override
    public void commitFinishTaskSuccess(PayRequest request, PayResultInfo resultInfo) {
        // resultInfo is dereferenced here, so the result callbacks need a non-null result.
        sendTrack("payment_success", request, resultInfo.resultStatus);
        commit(PERFORMANCE, AlarmArg.build("finish-task", "", "success", ""));
    }

    @Override
    public void commitFinishTaskFailed(PayRequest request, PayResultInfo resultInfo) {
        sendTrack("payment_failure", request, resultInfo.resultStatus);
        commit(PERFORMANCE, AlarmArg.build("finish-task", "", "failure", resultInfo.resultString));
    }

    @Override
    public void commitFinishTaskUNKOWN(PayRequest request, PayResultInfo resultInfo) {
        sendTrack("payment_unknown", request, resultInfo.resultStatus);
        // An unknown outcome is committed with the same "failure" word as a real failure; only the
        // tracking hit tells them apart.
        commit(PERFORMANCE, AlarmArg.build("finish-task", "", "failure", resultInfo.resultString));
    }

    @Override
    public void commitFinishTaskCancel(PayRequest request, PayResultInfo resultInfo) {
        sendTrack("payment_cancel", request, resultInfo.resultStatus);
        commit(PERFORMANCE, AlarmArg.build("finish-task", "", "cancel", resultInfo.resultString));
    }

    public void sendTrack(String code, PayRequest payRequest){
        sendTrack(code, payRequest, null);
    }

    public void sendTrack(String code, PayRequest payRequest, String resultCode) {
        HashMap<String, String> resultData = new HashMap<>();
        // A null or empty resultCode leaves the "code" entry out, so the start hit carries an
        // empty result map.
        if (!TextUtils.isEmpty(resultCode)) {
            resultData.put("code", resultCode);
        }
        UTOriginalCustomHitBuilder builder = new UTOriginalCustomHitBuilder("cp_rear_cashier", 2101, code, payRequest.getNextAction(), payRequest.getUserTrackParams(), resultData);
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }
}
