/*
 * Applies a chosen pay method to the fragment's selection, then dismisses the method list dialog
 * if one is showing.
 */
package com.tmall.campus.members

import com.tmall.campus.members.paymethod.OnPayMethodChangeListener
import com.tmall.campus.members.paymethod.PayMethodInfo

class PayMethodChangeHandler(private val fragment: MembersFragment) : OnPayMethodChangeListener {
  override fun onPayMethodChange(info: PayMethodInfo) {
    fragment.updateSelectPaymentMethod(info)
    fragment.payMethodListDialog?.dismiss()
  }
}
