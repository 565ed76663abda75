/*
 * A @Task Runnable whose run logs a start message and then loads the cashier error toasts through
 * CashierErrorMsg.init.
 */
package com.tmall.campus.cashier

import com.tmall.campus.logger.Logger
import com.tmall.ighw.wireless.task.annotations.Task

@Task(keyJob = false, name = "cashier", procNamePattern = "[a-zA-Z.]+", priority = 5)
class CashierInitJob : Runnable {
    override fun run() {
        Logger.d("CashierInitJob", "start")
        CashierErrorMsg.init()
    }
}
