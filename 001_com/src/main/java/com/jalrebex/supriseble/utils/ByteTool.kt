package com.jalrebex.supriseble.utils

object ByteTool {

    fun bytesToHex(bytes: ByteArray): String {
        val sb = StringBuilder()
        for (b in bytes) {
            // Each byte, negatives included, yields exactly two digits, e.g. -1 gives "ff".
            val hex = String.format("%02x", b) //小写
            sb.append(hex)
        }
        return sb.toString()
    }

    fun hexStringToBytes(hexString: String?): ByteArray? {
        if (hexString == null || hexString == "") {
            return null
        }
        val hexStr = hexString.uppercase()
        // An odd trailing character is dropped, so "1A2" yields one byte built from "1A".
        val length = hexStr.length / 2
        val hexChars = hexStr.toCharArray()
        val d = ByteArray(length)
        for (i in 0 until length) {
            val pos = i * 2
            // The first character of each pair supplies the high four bits and the second the low
            // four.
            d[i] = (HexUtil.charToByte(hexChars[pos]).toInt() shl 4 or HexUtil.charToByte(hexChars[pos + 1])
                .toInt()).toByte()
        }
        return d
    }

    fun hexStr2Str(hexStr: String): String {
        val str = "0123456789ABCDEF"
        val hexs = hexStr.toCharArray()
        val bytes = ByteArray(hexStr.length / 2)
        var n: Int
        for (i in bytes.indices) {
            // Lowercase or other characters outside the table give -1 from indexOf, producing a
            // wrong byte without any error.
            n = str.indexOf(hexs[2 * i]) * 16
            n += str.indexOf(hexs[2 * i + 1])
            bytes[i] = (n and 0xff).toByte()
        }
        return String(bytes)
    }

    fun hexStringToString(s: String?): String? {
        if (s == null || s == "") return null
        val s1 = s.replace(" ", "")
        val baKeyword = ByteArray(s1.length / 2)
        for (i in baKeyword.indices) {
            try {
                // A pair that fails to parse is logged, its byte stays 0, and decoding continues.
                baKeyword[i] = (0xff and s1.substring(i * 2, i * 2 + 2).toInt(16)).toByte()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        try {
            return String(baKeyword, Charsets.UTF_8)
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
        return s1
    }

    fun parseByte2HexStr(buf: ByteArray): String? {
        val sb = StringBuffer()
        for (b in buf) {
            val hex = Integer.toHexString(b.toInt() and 0xFF)
            val hexStr = if (hex.length == 1) "0" + hex else hex
            sb.append(hexStr.uppercase())
        }
        return sb.toString()
    }

    fun asciiToNative(asciicode: String): String? {
        val asciis = asciicode.split("\\u").toTypedArray()
        var nativeValue = asciis[0]
        try {
            for (i in 1 until asciis.size) {
                nativeValue += asciis[i].substring(0, 4).toInt(16).toChar()
                if (asciis[i].length > 4) {
                    nativeValue += asciis[i].substring(4, asciis[i].length)
                }
            }
        } catch (e: NumberFormatException) {
            return asciicode
        }
        return nativeValue
    }
}
