/*
 * Forwards opcode-free hex payloads to the MXMesh SDK. sendSet and sendGet go through sendMessage
 * with opcodes "11" and "10", and report through a MessageCallback. sendGroupUnAck goes through
 * sendGroupMessage with opcode "12" and reports nothing.
 */
package com.tmall.campus.mesh.control

import com.belderix.sdk.mesh.MXMesh
import com.belderix.sdk.mesh.bean.MeshState
import com.belderix.sdk.nordicmesh.utils.MeshParserUtils
import com.tmall.campus.logger.Logger
import com.tmall.campus.mesh.MeshErrorMapper
import com.tmall.campus.mesh.MessageCallback

/**
 * 设备消息发送器
 *
 * 职责：
 * 统一封装 SDK 的发送接口 (MXMesh.sendDeviceMessage / sendGroupMessage)。
 */
object DeviceMessageSender {

    @JvmField
    val errorMapper = MeshErrorMapper()

    /**
     * 发送单播 Set 消息
     * Opcode: 11
     *
     * @param uuid 设备 UUID
     * @param hex 数据内容 (不含 Opcode)，例如 "000101"
     * @param callback 结果回调
     */
    fun sendSet(uuid: String, hex: String, callback: MessageCallback) {
        sendMessage(uuid, hex, "11", callback)
    }

    /**
     * 发送获取状态消息
     * Opcode: 10
     */
    fun sendGet(uuid: String, hex: String, callback: MessageCallback) {
        sendMessage(uuid, hex, "10", callback)
    }

    /**
     * 发送组播消息 (无回执)
     * Opcode: 12
     *
     * @param groupAdd 组地址
     * @param hex 数据内容，例如 "000101"
     */
    fun sendGroupUnAck(groupAdd: Int, hex: String) {
       sendGroupMessage(groupAdd, "12", hex)
    }

    /**
     * 单播发送实现
     */
    fun sendMessage(
        uuid: String,
        hex: String,
        opcode: String,
        callback: MessageCallback
    ) {
        Logger.d("MeshMessageHelper", "sendMessage: uuid=$uuid, opcode=$opcode, hex=$hex")

        // The second argument is 0 on every unicast send. The lambda receives the SDK result state
        // and an optional result map.
        MXMesh.sendDeviceMessage(uuid, 0, opcode, hex, { meshState, map ->
            if (meshState == MeshState.SUCCESS) {
                // 提取响应数据 "data"
                // SDK 返回的是 byte[]，需要转为 HexString
                val responseHex: String = run {
                    if (map != null && map.containsKey("data")) {
                        // The "data" entry is cast to ByteArray and converted to a hex string, so
                        // sendGet callers receive the reply payload as hex.
                        val dataBytes = map["data"] as ByteArray
                        MeshParserUtils.bytesToHex(dataBytes, false)
                    } else {
                        "" // 无响应数据时返回空串
                    }
                }

                Logger.d("MeshMessageHelper", "sendMessage success: uuid=$uuid, response=$responseHex")
                callback.onSuccess(responseHex)
            } else {
                Logger.e("MeshMessageHelper", "sendMessage failed: uuid=$uuid, error=${meshState.msg}")
                // Every state other than SUCCESS goes to onFailed after mapping.
                callback.onFailed(errorMapper.transform(meshState))
            }
        })
    }

    /**
     * 组播发送实现
     */
    fun sendGroupMessage(
        groupAdd: Int,
        opcode: String,
        hex: String,
    ) {
        // This call takes no callback and returns nothing, so group sends give the caller no
        // result. The last argument is fixed at 2.
        MXMesh.sendGroupMessage(groupAdd, opcode, hex, 2)
    }
}
