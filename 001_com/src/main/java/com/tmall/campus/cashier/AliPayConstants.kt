/*
 * Holds the resultStatus value that AliPay and CashierActivity treat as a successful payment.
 */
package com.tmall.campus.cashier

object AliPayConstants {

    const val STATUS_SUCCESS: String = "9000"
}
