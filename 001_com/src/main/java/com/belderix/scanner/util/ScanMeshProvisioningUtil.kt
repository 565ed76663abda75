/*
 * Checks and parses provisioning scan records. A record is valid when bytes 1 and 2, read
 * little-endian, equal 2338. Its product id is the 4-byte little-endian int at offset 4, returned
 * under the "productId" key.
 */
package com.belderix.scanner.util

import java.nio.ByteBuffer
import java.nio.ByteOrder

object ScanMeshProvisioningUtil {

    /**
     * 判断是否是有效的设备
     * @param scanRecordBytes 扫描记录列表
     * @return Boolean
     */
    fun isValidDevice(scanRecordBytes: ByteArray): Boolean {
        if (scanRecordBytes.size < 3) return false
        return ByteUtil.unsignedBytesToInt(scanRecordBytes[1], scanRecordBytes[2]) == 2338
    }

    /**
     * 解析 Mesh 配网设备的扫描记录
     * @param scanRecordBytes 扫描记录列表
     * @return Map<String, Any> 数据结构：{productId: xxx}
     */
    fun parseScanRecordToDataMap(scanRecordBytes: ByteArray): Map<String, Any> {
        val productIdBytes = ByteArray(4)
        val byteBuffer = ByteBuffer.wrap(scanRecordBytes)
        byteBuffer.position(4)
        // Throws BufferUnderflowException when the record is shorter than 8 bytes, since
        // isValidDevice only requires 3.
        byteBuffer[productIdBytes, 0, productIdBytes.size]

        val productId: Int = ByteUtil.bytesToInt(productIdBytes, ByteOrder.LITTLE_ENDIAN)

        return mapOf("productId" to productId)
    }
}
