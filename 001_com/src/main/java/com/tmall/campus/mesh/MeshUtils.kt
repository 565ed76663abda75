/*
 * Shared mesh helpers. One helper builds a proxy filter from a configured JSON list of hex group
 * addresses and reports the SDK result as a connect or disconnect callback. Another sends an
 * add-to-groups command to a light. Two more parse hex strings: one swaps an address's two bytes,
 * the other reads on/off, brightness and color temperature from a status payload. Apart from the
 * lazily built error mapper, the object holds no state.
 */
package com.tmall.campus.mesh

import com.belderix.sdk.mesh.MXMesh
import com.belderix.sdk.mesh.bean.MeshState
import com.tmall.campus.logger.Logger
import com.tmall.campus.mesh.bean.LightStatus
import com.tmall.campus.mesh.constant.MeshLightStatistics
import com.tmall.campus.mesh.control.DeviceMessageBuilder
import com.tmall.campus.mesh.control.DeviceMessageSender
import org.json.JSONArray

object MeshUtils {

    /**
     * Built on first access, which here happens only when the proxy filter reports a non-success
     * state.
     */
    val errorMapper by lazy {
        MeshErrorMapper()
    }

    /**
     * 订阅代理节点配置中要求的组播地址.
     * 配置项 [MeshLightStatistics.ACK_GROUP_ADDRESS_LIST] 为 JSON 数组字符串,
     * 例如 `["D000","D003"]`. 如果解析失败, 退化为空数组.
     */
    fun subscribeProxyGroups(callback: ProxyConnectCallback) {
        val json = MeshLightStatistics.ACK_GROUP_ADDRESS_LIST
        val addrArr = try {
            val arr = JSONArray(json)
            val list = ArrayList<Int>()
            for (i in 0 until arr.length()) {
                val hex = arr.getString(i).trim()
                // Entries that are not valid hex are skipped without a log, so ["D000","xyz"]
                // yields just 0xD000.
                hex.toIntOrNull(16)?.let { list.add(it) }
            }
            list.toIntArray()
        } catch (e: Exception) {
            Logger.e("MeshSDK", "解析组播地址列表失败: $json: ${e.message}")
            // A malformed list still reaches addProxyFilter, as an empty array.
            intArrayOf()
        }
        MXMesh.addProxyFilter(addrArr) { state, _ ->
            if (state == MeshState.SUCCESS) {
                Logger.e("MeshSDK", "代理节点订阅 0XD000 和 0XD003 地址成功")
                MeshLogger.report(
                    "group",
                    6050,
                    true,
                    "加群组",
                    "uuid=proxy"
                )
                // Each filter result ends in exactly one callback call; on failure the SDK state
                // is mapped to a MeshError.
                callback.onConnected()
            } else {
                Logger.e("MeshSDK", "代理节点订阅组播地址失败")
                MeshLogger.report(
                    "group",
                    6050,
                    false,
                    "加群组",
                    "uuid=proxy"
                )
                callback.onDisconnected(
                    errorMapper.transform(state)
                )
            }
        }
    }

    /**
     * 灯具加组播地址
     */
    fun subscribeGroups(
        uuid: String,
        groupAdds: List<Int>?,
        callback: MessageCallback
    ) {
        // A null list sends nothing and reports success at once; each address is written as four
        // uppercase hex digits, so 53248 becomes "D000".
        groupAdds?.let { adds ->
            val hexAdds = adds.map { String.format("%04X", it) }
            DeviceMessageSender.sendSet(
                uuid,
                DeviceMessageBuilder.buildAddToGroupsCommand(hexAdds),
                callback
            )
        } ?: callback.onSuccess(null)
    }

    /**
     * 将16位十六进制地址转换为小端格式
     *
     * @param hex 原始十六进制字符串，如 "E2E1"
     * @return 小端格式字符串，如 "E1E2"
     */
    fun toLittleEndianHex(hex: String): String {
        // Shorter input is zero-padded and anything past four characters is dropped: "1AB" becomes
        // "01AB" and then "AB01".
        val padded = hex.padStart(4, '0')
        val high = padded.substring(0, 2)
        val low = padded.substring(2, 4)
        return low + high
    }

    /**
     * Each field is the byte right after the first occurrence of its tag at any character offset,
     * or null when the tag is absent or too near the end; e.g. "00010121016A" gives isOn=true,
     * brightness=0x6A=106, colorTemperature=null.
     */
    fun extractLightInfo(hex: String): LightStatus? {
        // 取标签之后紧跟的一个字节
        fun extractByteAfterTag(hex: String, tag: String): Int? {
            val index = hex.indexOf(tag)
            if (index >= 0 && index + tag.length + 2 <= hex.length) {
                val valueHex = hex.substring(index + tag.length, index + tag.length + 2)
                return valueHex.toInt(16)
            }
            return null
        }

        try {
            // Upper-casing lets lowercase payloads match the tags; a non-hex byte after a tag
            // throws, is logged, and makes the whole result null.
            val upperHex = hex.uppercase()

            // 提取关键信息
            val isOn = extractByteAfterTag(upperHex, "0001")?.let { it != 0 }
            val brightness = extractByteAfterTag(upperHex, "2101")
            val colorTemp = extractByteAfterTag(upperHex, "F101")

            Logger.d("MeshSDK", "extractLightInfo: isOn=$isOn, brightness=$brightness, colorTemp=$colorTemp")

            return LightStatus(
                on = isOn,
                brightness = brightness,
                colorTemp = colorTemp
            )

        } catch (e: Exception) {
            Logger.e("MeshSDK", "解析灯具状态数据失败: $hex: ${e.message}")
        }
        return null
    }

}
