/*
 * Result of one send: the sent message or the error, plus the local trace id.
 */
package com.tmall.campus.im

import com.alibaba.dingpaas.aim.AIMMessage
import com.alibaba.dingpaas.base.DPSError

data class MessageSendResult(val message: AIMMessage?, val error: DPSError?, val localTraceId: String?)
