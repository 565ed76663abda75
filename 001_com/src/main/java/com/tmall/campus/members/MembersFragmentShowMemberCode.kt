/*
 * Shows a member's code on the fragment, or its empty state when the code is missing. With a code,
 * it marks the code as showing, queries paid member info and draws QR and bar codes sized to their
 * views. It then runs the member info block on Main, subscribes a refresh task and starts order
 * polling.
 */
package com.tmall.campus.members

import android.graphics.Bitmap
import com.tmall.campus.members.code.MemberInfo
import com.tmall.campus.members.orderstatus.OrderProcessor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MembersFragment.showMemberCodeAsync(
  scope: CoroutineScope,
  info: MemberInfo?
) {
  // A null info and an empty code take the same path: only the empty-state block runs.
  if (info?.memberCode.isNullOrEmpty()) {
    withContext(Dispatchers.Main, emptyMemberCodeBlock(this))
    return
  }

  isMemberCodeShowing = true

  val memberCode = info?.memberCode.orEmpty()

  queryPaidMemberInfo()
  createQRCode(memberCode, qrCodeIv.width)?.let {
    updateQRCode(it)
  }
  createBarCode(memberCode, barCodeIv.width, barCodeIv.height)?.let {
    updateBarCode(it)
  }

  withContext(Dispatchers.Main, memberInfoBlock(this, info))

  subscribeRefreshTask()

  // Polling starts only while the fragment is resumed.
  if (this.isResumed()) {
    OrderProcessor.startPoll(scope)
  }
}
