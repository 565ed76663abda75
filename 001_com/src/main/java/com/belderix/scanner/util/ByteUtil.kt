/*
 * Byte helpers for scan parsing: unsigned byte reads, little-endian pairing of two bytes, decoding
 * of 2- or 4-byte integers in a chosen order, and uppercase hex rendering.
 */
package com.belderix.scanner.util

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * byte 工具
 */
internal object ByteUtil {
    @JvmField
    val HEX_ARRAY = "0123456789ABCDEF".toCharArray()
    //生成SING BYTE对应的无符号int值
    fun unsignedByteToInt(b: Byte): Int {
        return b.toInt() and 0xff
    }
    //组合两字节，转为无符号整数类型
    fun unsignedBytesToInt(byte0: Byte, byte1:Byte):Int{
        // byte0 is the low byte and byte1 the high byte, so 0x34, 0x12 gives 0x1234.
        return (unsignedByteToInt(byte0) + (unsignedByteToInt(byte1) shl 8))
    }

    //byte[] to int,用于组合为整型,长度2或者4
    fun bytesToInt(b: ByteArray,  order: ByteOrder):Int{
        val length = b.size
        val wrap = ByteBuffer.wrap(b)
        // Any length other than 4 reads only the first two bytes as a signed short, so FF FF
        // becomes -1. Fewer than two bytes throws BufferUnderflowException.
        return if(length == 4) wrap.order(order).getInt() else wrap.order(order).getShort().toInt()
    }

    //byte to HEX
    fun bytesToHex(bytes: ByteArray?): String {
        if (bytes == null || bytes.isEmpty())
            return ""
        val hexChars = CharArray(bytes.size * 2)
        for (j in bytes.indices) {
            // Masking removes sign extension so v is 0..255. The high nibble comes first, so 0xAB
            // renders as "AB".
            val v = bytes[j].toInt() and 0xFF
            hexChars[j * 2] = HEX_ARRAY[v ushr 4]
            hexChars[j * 2 + 1] = HEX_ARRAY[v and 0x0F]
        }
        return String(hexChars)
    }

}
