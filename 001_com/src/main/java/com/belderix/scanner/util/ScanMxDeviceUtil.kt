/*
 * Decodes control, pk and dn from a scan record. parseScanRecordToDataMap finds a manufacturer
 * structure, copies it including its length byte, and passes it to parseFogPKDN. The flag at byte
 * 4 selects the layout: fixed hex pk and dn; pk with text dn from the next AD structure; text pk
 * and dn; or pk with a reversed MAC as dn. Each result map carries control from byte 5. Failures
 * log and return null.
 */
package com.belderix.scanner.util

import com.belderix.scanner.ScannerLogger

/**
 * 扫描的设备工具类
 */
object ScanMxDeviceUtil {
    /**
     * 处理解析 status、pk、dn
     * @param scanRecordBytes 扫描记录
     */
    fun parseScanRecordToDataMap(scanRecordBytes: ByteArray): Map<String, Any?>? {
        val index = getADTypeIndexByScanRecordBytes(scanRecordBytes)
        // index points at the 0xFF byte, so index - 1 must exist to hold the structure length. A
        // result of -1 or 0 is rejected.
        if (index < 1) {
            return null
        }
        val manufactureDataLength = ByteUtil.unsignedByteToInt(scanRecordBytes[index - 1])
        // The end index is exclusive. For example, length 0x13 with index 4 gives 3 + 19 + 1 = 23,
        // so manufactureData is bytes 3..22, or 20 bytes.
        val manufactureDataEndIndex = index - 1 + manufactureDataLength + 1
        if (manufactureDataEndIndex > scanRecordBytes.size) {
            ScannerLogger.warn("ScanMxDeviceUtil manufactureData length exceeds scanRecord")
            return null
        }
        // manufactureData keeps the length byte at position 0. Its other offsets are 1 for 0xFF,
        // 2-3 for the 2338 value, 4 for the flag and 5 for control.
        val manufactureData = scanRecordBytes.copyOfRange(index - 1, manufactureDataEndIndex)
        return parseFogPKDN(scanRecordBytes, manufactureData, manufactureDataEndIndex)
    }

    /**
     * 获取类型(Manufacturer Specific Data)的索引，找不到时返回 -1
     * @param scanRecordBytes 扫描记录
     */
    fun getADTypeIndexByScanRecordBytes(scanRecordBytes: ByteArray): Int {
        var i = 0
        return try {
            // The i + 4 < size bound keeps i + 2 in range. Every byte position is tested, not just
            // structure starts, and the first match wins.
            while (i + 4 < scanRecordBytes.size) {
                val manufacturerIdLength = ByteUtil.unsignedByteToInt(scanRecordBytes[i])
                val adType =
                    ByteUtil.unsignedBytesToInt(scanRecordBytes[i + 1], scanRecordBytes[i + 2])
                if (manufacturerIdLength == 0xFF && adType == 2338) {
                    return i
                } else {
                    i++
                }
            }
            -1
        } catch (e: Exception) {
            -1
        }
    }

    /**
     * 解析 Fog
     * @param scanRecordBytes 扫描记录
     * @param manufactureData 设备唯一码数据
     * @param manufactureDataEndIndex 设备唯一码数据的结束索引
     */
    fun parseFogPKDN(
        scanRecordBytes: ByteArray, manufactureData: ByteArray, manufactureDataEndIndex: Int
    ): Map<String, Any?>? {
        // Byte 4 holds the flag, so at least 5 bytes are needed.
        if (manufactureData.size < 5) {
            ScannerLogger.warn("ScanMxDeviceUtil parseFogPKDN, manufactureData size < 5")
            return null
        }
        val flag = ByteUtil.unsignedByteToInt(manufactureData[4])
        ScannerLogger.info("ScanMxDeviceUtil parseFogPKDN flag: $flag")
        when (flag) {
            0 -> {
                // 标准 pk dn
                return fogStandard(manufactureData)
            }
            1 -> {
                // mac 自定义 DN
                if (scanRecordBytes.size > manufactureDataEndIndex) {
                    // Flags 1 and 2 read the AD structure that directly follows the manufacturer
                    // data. copyAdStructure returns it including its length byte.
                    val customDNData = copyAdStructure(scanRecordBytes, manufactureDataEndIndex)
                    if (customDNData == null) {
                        ScannerLogger.warn("ScanMxDeviceUtil fogCustomDN, scanResponseData length exceeds scanRecord")
                        return null
                    }
                    return fogCustomDN(manufactureData, customDNData)
                } else {
                    // With no following bytes, the branch leaves the when and reaches the final
                    // null.
                    ScannerLogger.warn("ScanMxDeviceUtil fogCustomDN, not found scanResponseData")
                }
            }
            2 -> {
                // 自定义 pk dn
                if (scanRecordBytes.size > manufactureDataEndIndex) {
                    val customPKDNData = copyAdStructure(scanRecordBytes, manufactureDataEndIndex)
                    if (customPKDNData == null) {
                        ScannerLogger.warn("ScanMxDeviceUtil fogCustomPKDN, scanResponseData length exceeds scanRecord")
                        return null
                    }
                    return fogCustomPKDN(manufactureData, customPKDNData)
                } else {
                    ScannerLogger.warn("ScanMxDeviceUtil fogCustomPKDN, not found scanResponseData")
                }
            }
            3 -> {
                // pk + mac 作为 dn
                return fogDNMac(manufactureData)
            }
            else -> {
                // 其他
                ScannerLogger.warn("ScanMxDeviceUtil flag is $flag, not support yet")
            }
        }
        return null
    }

    private fun copyAdStructure(scanRecordBytes: ByteArray, start: Int): ByteArray? {
        // The end index is exclusive. A length byte of 5 at start 23 gives bytes 23..28, or 6
        // bytes.
        val end = start + ByteUtil.unsignedByteToInt(scanRecordBytes[start]) + 1
        if (end > scanRecordBytes.size) return null
        return scanRecordBytes.copyOfRange(start, end)
    }

    /**
     * parsing fog.pk fog.dn
     * @param manufactureData 制造商数据
     */
    fun fogStandard(manufactureData: ByteArray): Map<String, Any?>? {
        if (manufactureData.size < 16) {
            ScannerLogger.error("fogStandard: manufactureData size < 16")
            return null
        }
        // Fixed layout: pk is bytes 8-11 and dn is bytes 12-15, each rendered as 8 lowercase hex
        // characters.
        val pk = manufactureData.copyOfRange(8, 12)
        val dn = manufactureData.copyOfRange(12, 16)
        return mapOf(
            "control" to ByteUtil.unsignedByteToInt(manufactureData[5]),
            "pk" to ByteUtil.bytesToHex(pk).lowercase(),
            "dn" to ByteUtil.bytesToHex(dn).lowercase()
        )
    }

    /**
     * parsing fog.pk -> fog.pk@fog.dn
     * @param manufactureData 制造商数据
     */
    fun fogCustomDN(manufactureData: ByteArray, scanResponseData: ByteArray): Map<String, Any?>? {
        if (manufactureData.size < 12) {
            ScannerLogger.error("fogCustomDN: manufactureData size < 12")
            return null
        }
        val pk = manufactureData.copyOfRange(8, 12)
        if (scanResponseData.size > 2) {
            // Skips the response structure's length and type bytes. The remaining bytes are
            // decoded as UTF-8 text, not hex.
            val dn = scanResponseData.copyOfRange(2, scanResponseData.size)
            return mapOf(
                "control" to ByteUtil.unsignedByteToInt(manufactureData[5]),
                "pk" to ByteUtil.bytesToHex(pk).lowercase(),
                "dn" to String(dn)
            )
        } else {
            ScannerLogger.error("fogCustomDN: scanResponseData size < 3")
        }
        return null
    }

    /**
     * parsing fog.pk -> fog.pk@fog.dn
     * @param manufactureData 制造商数据
     */
    fun fogCustomPKDN(manufactureData: ByteArray, scanResponseData: ByteArray): Map<String, Any?>? {
        if (manufactureData.size > 8) {
            // pk is every byte from 8 onward, decoded as UTF-8 text. A size above 8 also
            // guarantees that control byte 5 exists.
            val pk = manufactureData.copyOfRange(8, manufactureData.size)
            if (scanResponseData.size > 2) {
                // As in fogCustomDN, dn is the response structure minus its length and type bytes.
                val dn = scanResponseData.copyOfRange(2, scanResponseData.size)
                return mapOf(
                    "control" to ByteUtil.unsignedByteToInt(manufactureData[5]),
                    "pk" to String(pk),
                    "dn" to String(dn)
                )
            } else {
                ScannerLogger.error("fogCustomPKDN: scanResponseData size < 3")
            }
        } else {
            ScannerLogger.error("fogCustomPKDN: manufactureData size < 9")
        }
        return null
    }

    /**
     * parsing fog.dn@fog.mac
     * @param manufactureData 制造商数据
     */
    fun fogDNMac(
        manufactureData: ByteArray
    ): Map<String, Any?>? {
        if (manufactureData.size < 18) {
            ScannerLogger.error("fogDNMac: manufactureData size < 18")
            return null
        }
        val pk = manufactureData.copyOfRange(8, 12)
        // Bytes 12-17 are reversed before hex encoding, so stored 01 02 03 04 05 06 becomes
        // "060504030201".
        val mac = manufactureData.copyOfRange(12, 18).reversedArray()
        return mapOf(
            "control" to ByteUtil.unsignedByteToInt(manufactureData[5]),
            "pk" to ByteUtil.bytesToHex(pk).lowercase(),
            "dn" to ByteUtil.bytesToHex(mac).lowercase()
        )
    }
}
