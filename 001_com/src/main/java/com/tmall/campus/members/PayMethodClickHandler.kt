/*
 * Handles taps on a pay method. For the union pay type, it opens the wallet by deep link when that
 * app is installed, or shows a guide dialog otherwise.
 */
package com.tmall.campus.members

import com.tmall.campus.members.paymethod.PayMethodInfo
import com.tmall.campus.members.unionpay.UnionPayProcessor
import com.tmall.campus.ui.R
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.DeepLinkUtils
import com.tmall.campus.utils.InstallAppUtil

class PayMethodClickHandler(private val fragment: MembersFragment) :
  ((PayMethodInfo) -> Unit) {
  override fun invoke(info: PayMethodInfo) {
    if (info.type == "UNION_PAY") {
      if (InstallAppUtil.isAppInstalled(
          Resource.getString(R.string.union_pay_package_name)
        )
      ) {
        DeepLinkUtils.openDeepLink("upwallet://", fragment.activity)
      } else {
        UnionPayProcessor.showUnionPayGuideDialog(
          fragment.context,
          fragment.safeGetChildFragmentManager()
        )
      }
    }
    // The list dialog is dismissed for every type, including types that get no action above.
    fragment.payMethodListDialog?.dismiss()
  }
}
