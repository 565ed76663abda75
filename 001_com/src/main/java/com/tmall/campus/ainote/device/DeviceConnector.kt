/*
 * Wraps the device SDK's connectAndBind so callers branch only on a Success carrying the returned
 * SN or a single Failure.
 */
package com.tmall.campus.ainote.device

import tmall.campus.and.cliprecorder.UteClipManager

/**
 * BLE 连接器（业务侧薄封装），对设备 SDK `UteClipManager.connectAndBind` 的 suspend 包装。
 */
internal object DeviceConnector {

    sealed class Result {
        /** 连接 + 握手成功。[sn] 是设备返回的 SN。 */
        data class Success(val sn: String?) : Result()

        /** 连接或绑定失败。 */
        object Failure : Result()
    }

    /**
     * 连接并完成 token 握手。
     *
     * @param unbindFirst 透传给 SDK 的解绑开关，默认 false。
     *
     * @param timeoutMs SDK 调用超时。传 null 使用 SDK 默认值。
     */
    suspend fun connectAndBind(
        address: String?,
        bindToken: String?,
        timeoutMs: Long? = null,
        unbindFirst: Boolean = false,
    ): Result {
        // An empty or null address is still accepted when the SDK already holds a connection; the
        // SDK is skipped only when there is no address and no connection.
        if (address.isNullOrEmpty() && !UteClipManager.isConnected()) {
            return Result.Failure
        }
        // A null timeout leaves the argument out so the SDK's own default applies, and a null
        // address reaches the SDK as an empty string.
        val ret = if (timeoutMs != null) {
            UteClipManager.connectAndBind(address.orEmpty(), bindToken, timeoutMs, unbindFirst)
        } else {
            UteClipManager.connectAndBind(address.orEmpty(), bindToken, unbindFirst = unbindFirst)
        }
        return if (ret.success) Result.Success(ret.sn) else Result.Failure
    }
}
