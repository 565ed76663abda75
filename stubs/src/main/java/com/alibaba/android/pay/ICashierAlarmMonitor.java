// Stand-in for the Alibaba cashier SDK's monitor contract: one call per stage of a payment.
package com.alibaba.android.pay;

public interface ICashierAlarmMonitor {
    void commitFinishTaskStart(PayRequest request);

    void commitFinishTaskSuccess(PayRequest request, PayResultInfo resultInfo);

    void commitFinishTaskFailed(PayRequest request, PayResultInfo resultInfo);

    void commitFinishTaskUNKOWN(PayRequest request, PayResultInfo resultInfo);

    void commitFinishTaskCancel(PayRequest request, PayResultInfo resultInfo);
}
