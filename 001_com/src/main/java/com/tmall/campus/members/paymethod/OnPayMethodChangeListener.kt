/*
 * Callback that receives the pay method an item reports when tapped.
 */
package com.tmall.campus.members.paymethod

fun interface OnPayMethodChangeListener {
    fun onPayMethodChange(info: PayMethodInfo)
}
