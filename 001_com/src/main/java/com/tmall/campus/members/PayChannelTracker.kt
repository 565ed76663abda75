/*
 * Sends payment-channel debug logs under one fixed module and point name.
 */
package com.tmall.campus.members

import com.tmall.campus.logger.Logger

object PayChannelTracker {
  const val MODULE = "payChannel"
  const val POINT_PAY = "pay"

  fun report(vararg args: String) {
    Logger.debug(MODULE, POINT_PAY, *args)
  }
}
