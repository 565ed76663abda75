/*
 * Holds a message with its destination, key, callback and timeout options, which MeshHandler uses
 * to track, resend and expire it.
 */
package com.belderix.sdk.mesh.bean

import com.belderix.sdk.nordicmesh.transport.MeshMessage

data class MeshMsgSender(
    val dst: Int,
    val message: MeshMessage,
    val key: String,
    val callback: ((MeshState, Map<String, Any>?) -> Unit)?,
    val timeoutMillis: Long,
    val isTimeout: Boolean = true, //是否支持超时
    var isRetry: Boolean = true, //超时后是否支持重试
    val isAutoRemoveCallback: Boolean = true //是否自动移除回调函数
)
