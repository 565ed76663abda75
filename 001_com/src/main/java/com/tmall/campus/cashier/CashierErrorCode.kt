/*
 * String constants that name cashier error codes; each constant's value is the same as its name.
 */
package com.tmall.campus.cashier

object CashierErrorCode {
    const val USER_CANCELED = "USER_CANCELED"
    const val WECHAT_APP_NOT_INSTALLED = "WECHAT_APP_NOT_INSTALLED"
    const val INIT_ERROR = "INIT_ERROR"
    const val REDIRECT_URL_INVALID = "REDIRECT_URL_INVALID"
    const val B_PP_EXECUTE_SUCCESS = "B_PP_EXECUTE_SUCCESS" // 已经支付完成订单
}
