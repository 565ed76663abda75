/*
 * Defines two payment modes, each with a fixed integer index.
 */
package com.tmall.campus.members

enum class PaymentMode(val index: Int) {
  WXPAY(0),
  ALIPAY(1)
}
