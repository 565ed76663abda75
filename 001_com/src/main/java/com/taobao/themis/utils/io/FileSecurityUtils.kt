/*
 * Hashes strings with MD5 or SHA-1 and renders byte arrays as lowercase hex. Both hash functions
 * return null for empty input or when the algorithm is unavailable. getSHA1 encodes its result
 * through bytes2Hex, while getMD5 builds its hex string inline.
 */
package com.taobao.themis.utils.io

import android.text.TextUtils
import java.security.MessageDigest
import java.util.Locale

object FileSecurityUtils {

    @JvmStatic
    fun getMD5(text: String): String? {
        if (TextUtils.isEmpty(text)) return null
        var digest: MessageDigest? = null
        try {
            digest = MessageDigest.getInstance("MD5")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (digest == null) return null
        val chars = text.toCharArray()
        val bytes = ByteArray(chars.size)
        for (i in chars.indices) {
            // Each char is narrowed to its low 8 bits, so 'é' (0xE9) becomes the single byte 0xE9;
            // getSHA1 would hash it as the UTF-8 bytes 0xC3 0xA9 instead.
            bytes[i] = chars[i].toInt().toByte()
        }
        val md5Byte = digest.digest(bytes)
        val sb = StringBuffer()
        for (b in md5Byte) {
            // Masking turns a signed byte such as -1 into 255, and a leading 0 is added below 0x10
            // so that every byte yields exactly two hex digits.
            val bt = b.toInt() and 0xff
            if (bt < 0x10) sb.append("0")
            sb.append(Integer.toHexString(bt))
        }
        return sb.toString()
    }

    @JvmStatic
    fun bytes2Hex(bytes: ByteArray): String {
        var hexStr = ""
        var temp: String
        for (i in bytes.indices) {
            temp = Integer.toHexString(bytes[i].toInt() and 0xFF)
            // For example, byte 0x0A gives "a", which is padded to "0a".
            if (temp.length == 1) {
                // 1得到一位的进行补0操作
                temp = "0" + temp
            }
            hexStr += temp
        }
        return hexStr.lowercase(Locale.ENGLISH)
    }

    @JvmStatic
    fun getSHA1(text: String): String? {
        if (TextUtils.isEmpty(text)) return null
        var digest: MessageDigest? = null
        try {
            digest = MessageDigest.getInstance("SHA-1")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (digest == null) return null
        // Kotlin's toByteArray defaults to UTF-8.
        val bytes = text.toByteArray()
        digest.update(bytes, 0, bytes.size)
        val sha1byte = digest.digest()
        return bytes2Hex(sha1byte)
    }
}
