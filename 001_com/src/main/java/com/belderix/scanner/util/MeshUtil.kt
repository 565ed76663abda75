/*
 * Extracts mesh payloads from raw advertisement bytes laid out as length, AD type, AD data
 * structures. getMeshBeaconData looks for a structure of type 0x2B and returns its data. When that
 * fails, it falls back to parseFromBytes, which returns a reshaped copy of the first 0x16
 * structure. The network-identity helpers read a 9-byte service-data array and compare its 8-byte
 * id, held after the flag byte, with MxScan.useNetworkKeyId.
 */
package com.belderix.scanner.util

import com.belderix.scanner.MxScan
import com.belderix.scanner.ScannerLogger
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Mesh 相关工具
 */
internal object MeshUtil {
    /**
     * 判断是否为 mesh beacon
     * @param advertisementData 广播数据，包长度 + AD type + AD data
     * @return Boolean
     */
    fun isMeshBeacon(advertisementData: ByteArray): Boolean {
        var i = 0
        while (i < advertisementData.size) {
            val ADType_len = ByteUtil.unsignedByteToInt(advertisementData[i])
            // A zero length ends the walk. Only the type byte is bounds-checked, so a truncated
            // last structure still counts.
            if (ADType_len == 0) break
            if (i + 1 >= advertisementData.size) break
            // 00                包长度
            // 00                AD type
            // 00 00 00 00 00    AD data
            if (ByteUtil.unsignedByteToInt(advertisementData[i + 1]) == 0x2B) return true
            // Skips the length byte plus len bytes of type and data, so 02 01 06 moves i from 0 to
            // 3.
            i += ADType_len + 1
        }
        return false
    }

    /**
     * 获取 mesh beacon data
     * @param advertisementData 广播数据，包长度 + AD type + AD data
     * @return mesh beacon data
     */
    fun getMeshBeaconData(advertisementData: ByteArray): ByteArray? {
        if (isMeshBeacon(advertisementData)) {
            var i = 0
            while (i < advertisementData.size) {
                val len = ByteUtil.unsignedByteToInt(advertisementData[i])
                // Stops on a zero length or on a structure running past the end. The method then
                // falls through to parseFromBytes even though isMeshBeacon was true.
                if (len == 0 || i + 1 + len > advertisementData.size) break
                // len includes the type byte, so the payload is len - 1 bytes starting at i + 2.
                // For example, len 5 yields 4 bytes.
                if (ByteUtil.unsignedByteToInt(advertisementData[i + 1]) == 0x2B) {
                    // 跳过 包长度 + AD type
                    val bytes = ByteArray(len - 1)
                    val wrap = ByteBuffer.wrap(advertisementData)
                    wrap.position(i+2)
                    wrap.get(bytes, 0, bytes.size)
                    return bytes
                }
                i += len + 1
            }
        }

        // Reached when no 0x2B structure exists or it could not be copied intact.
        return parseFromBytes(advertisementData)
    }

    /**
     * Returns a new array of length - 2 bytes: index 0 is set to 0, then length - 3 bytes are
     * copied from two bytes into the data. For length 11 the result is 9 bytes, with 8 copied into
     * positions 1..8. Lengths below 3 or a structure past the end throw,
     * which is caught below.
     */
    fun parseFromBytes(advertisementData: ByteArray?): ByteArray? {
        if (advertisementData == null) {
            return null
        }

        try {
            var currentPos = 0
            while (currentPos < advertisementData.size) {
                val length = advertisementData[currentPos++].toInt() and 0xFF
                if (length == 0) {
                    break
                }
                val fieldLength = length - 1

                val fieldName = advertisementData[currentPos++].toInt() and 0xFF // 获取字段类型
                if (fieldName == 0x16) {
                    // 跳过广播 UUID
                    val destination = ByteArray(length - 2)
                    destination[0] = 0
                    System.arraycopy(
                        advertisementData,
                        currentPos + 2,
                        destination,
                        1,
                        length - 3
                    )
                    return destination
                }
                // currentPos is already past the length and type bytes, so only the length - 1
                // data bytes remain to skip.
                currentPos += fieldLength
            }
            return null
        } catch (e: Exception) {
            // Index and size exceptions from malformed records land here, are logged with the
            // record in hex, and yield null.
            e.printStackTrace()
            ScannerLogger.error(
                "unable to parse scan record: "
                        + ByteUtil.bytesToHex(advertisementData)
            )
        }
        return null
    }

    /**
     * 判断是否是公开标识
     */
    fun isAdvertisingWithNetworkIdentity(serviceData: ByteArray?): Boolean {
        // Network-identity form: exactly 9 bytes with flag byte 0, followed by the 8-byte id.
        return serviceData != null && serviceData.size == 9 && serviceData[0] == 0x00.toByte()
    }

    /**
     * 检查 network id 是否一致
     * @param serviceData 含 advertisingFlag 的服务数据
     */
    fun networkIdMatches(serviceData: ByteArray?): Boolean {
        val advertisedNetworkId = getAdvertisedNetworkId(serviceData)
        val useNetworkKeyId = MxScan.useNetworkKeyId
        // False when either id is null. contentEquals compares array contents, not identity.
        return advertisedNetworkId != null && useNetworkKeyId != null && useNetworkKeyId.contentEquals(
            advertisedNetworkId
        )
    }

    /**
     * 获取 network id（serviceData[1..8]）
     * @param serviceData 含 advertisingFlag 的服务数据
     * @return network id
     */
    fun getAdvertisedNetworkId(serviceData: ByteArray?): ByteArray? {
        // Copies bytes 1..8 into a fresh 8-byte array. Bytes past index 8 are ignored, and the
        // byte order does not affect a bulk byte put.
        if (serviceData == null || serviceData.size < 9) return null
        val result = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN)
        result.put(serviceData, 1, 8) // skip over the advertising flag byte
        return result.array()
    }
}
