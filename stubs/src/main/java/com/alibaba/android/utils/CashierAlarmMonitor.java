// Stand-in for the Alibaba cashier's monitor: a trade monitor that also hears each pay stage
// (no-ops here; subclasses override the stages they log).
package com.alibaba.android.utils;

import com.alibaba.android.halo.monitor.AlarmMonitor;
import com.alibaba.android.pay.ICashierAlarmMonitor;
import com.alibaba.android.pay.PayRequest;
import com.alibaba.android.pay.PayResultInfo;

public class CashierAlarmMonitor extends AlarmMonitor implements ICashierAlarmMonitor {
    @Override
    public void commitFinishTaskStart(PayRequest request) {
    }

    @Override
    public void commitFinishTaskSuccess(PayRequest request, PayResultInfo resultInfo) {
    }

    @Override
    public void commitFinishTaskFailed(PayRequest request, PayResultInfo resultInfo) {
    }

    @Override
    public void commitFinishTaskUNKOWN(PayRequest request, PayResultInfo resultInfo) {
    }

    @Override
    public void commitFinishTaskCancel(PayRequest request, PayResultInfo resultInfo) {
    }
}
