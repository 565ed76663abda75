/*
 * Overrides the four finish-task callbacks of CashierAlarmMonitor: start, success, failed and
 * cancel. Each one only writes a debug log line naming itself under the CashierMonitor tag. None
 * reads payRequest or resultInfo, so the monitor records only that a stage happened, not which
 * payment or result it concerned.
 */
package com.tmall.campus.cashier

import com.alibaba.android.pay.PayRequest
import com.alibaba.android.pay.PayResultInfo
import com.alibaba.android.utils.CashierAlarmMonitor
import com.tmall.campus.logger.Logger

class CashierMonitor: CashierAlarmMonitor() {
    override fun commitFinishTaskStart(payRequest: PayRequest?) {
        Logger.d(TAG, "commitFinishTaskStart")
    }

    override fun commitFinishTaskSuccess(payRequest: PayRequest?, resultInfo: PayResultInfo?) {
        Logger.d(TAG, "commitFinishTaskSuccess")
    }

    override fun commitFinishTaskFailed(payRequest: PayRequest?, resultInfo: PayResultInfo?) {
        Logger.d(TAG, "commitFinishTaskFailed")
    }

    override fun commitFinishTaskCancel(payRequest: PayRequest?, resultInfo: PayResultInfo?) {
        Logger.d(TAG, "commitFinishTaskCancel")
    }

    companion object {
        const val TAG = "CashierMonitor"
    }
}
