/*
 * Runs an Alipay SDK payment for an order string on Dispatchers.IO and reports the outcome through
 * an optional callback. Any non-success result is also logged to CashierTracker together with the
 * order string.
 */
package com.tmall.campus.cashier

import android.app.Activity
import com.alibaba.fastjson.JSON
import com.alipay.sdk.app.PayTask
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers

object AliPay {

    /**
     * The callback is invoked from inside the coroutine. Success means "resultStatus" equals
     * STATUS_SUCCESS. A missing status is null, so it counts as a failure.
     */
    fun callAliPay(activity: Activity, orderInfo: String, callback: ((isSuccess: Boolean, resultStatus: String?) -> Unit)?) =
        activity.launch(Dispatchers.IO) {
            val payTask = PayTask(activity)
            val result = payTask.payV2(orderInfo, true)
            val resultStatus = result["resultStatus"]
            if (AliPayConstants.STATUS_SUCCESS == resultStatus) {
                //支付成功
                callback?.invoke(true, resultStatus)
                return@launch
            }
            //支付失败
            callback?.invoke(false, resultStatus)
            reportError(orderInfo, JSON.toJSONString(result))
        }

    fun reportError(vararg args: String){
        CashierTracker.warn("payError", *args)
    }
}
