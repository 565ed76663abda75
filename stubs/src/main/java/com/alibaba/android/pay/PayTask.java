// Stand-in for the Alibaba cashier SDK's pay task. No pay channel is reachable here, so every
// payment is answered as cancelled by the user (unpaid): the monitor hears start and cancel, and the
// callback gets onPayAbort with the request's unknown-result return URL.
package com.alibaba.android.pay;

import android.app.Activity;

public class PayTask {
    public static final String STATUS_CANCELLED = "6001";

    private String alipayExtendParams;
    private String wxAppId;
    private ICashierAlarmMonitor monitor;
    private String unionPayMode;
    private String unionPayMerId;

    public PayTask setAlipayExtendParams(String alipayExtendParams) { this.alipayExtendParams = alipayExtendParams; return this; }
    public PayTask setWxAppId(String wxAppId) { this.wxAppId = wxAppId; return this; }
    public PayTask setMonitor(ICashierAlarmMonitor monitor) { this.monitor = monitor; return this; }
    public PayTask setUnionPayMode(String unionPayMode) { this.unionPayMode = unionPayMode; return this; }
    public PayTask setUnionPayMerId(String unionPayMerId) { this.unionPayMerId = unionPayMerId; return this; }

    public void executePay(Activity activity, PayRequest request, PayCallback callback, PayInterceptor interceptor) {
        if (monitor != null) {
            monitor.commitFinishTaskStart(request);
        }
        if (interceptor != null && interceptor.intercept(request)) {
            return;
        }
        PayResultInfo info = new PayResultInfo(STATUS_CANCELLED, "用户取消", request);
        if (monitor != null) {
            monitor.commitFinishTaskCancel(request, info);
        }
        if (callback != null) {
            callback.onPayAbort(request == null ? null : request.getUnknownReturnUrl(), info);
        }
    }
}
