/*
 * Builds and parses the hex-string frames exchanged with a door lock over Bluetooth. A session key
 * is made by XOR-ing the 16-byte random number in the lock's random-number reply with the last 32
 * hex characters of a stored key. build wraps a payload in an inner FF frame, pads it,
 * AES-encrypts it and puts the ciphertext in an outer 55AA frame with a length and a checksum.
 * parse reverses these steps and maps the lock's return code to a message. Both re-derive the key
 * from the random-number reply, so that reply must be received before either is called.
 */
package com.tmall.campus.doorlock.bluetooth

import android.util.Log
import com.tmall.campus.utils.AESUtils
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern

object BluetoothHelper {

    const val TAG = "BluetoothHelper"

    /**
     * The return code for success; parse compares it with the code taken from the decrypted frame.
     */
    const val CODE_OK = "00"

    const val PROTOCOL_HEADER = "55AA"

    /**
     * A 48-character match: header (0-4), two hex (4-6), the literal 0D0011 (6-12), two hex
     * (12-14), the 32-hex random number (14-46) and a two-hex checksum (46-48).
     */
    @JvmField
    val RANDOM_NUMBER_SEGMENT_PATTERN: Pattern =
        Pattern.compile("^" + PROTOCOL_HEADER + "[a-fA-F0-9]{2}0D0011[a-fA-F0-9]{2}[a-fA-F0-9]{32}[a-fA-F0-9]{2}$")

    // 门锁返回码 -> 错误描述
    @JvmField
    val CODE_MAP: HashMap<String, String>

    /**
     * The keys 0a to 0f are lowercase, so lookups find them only when the code is in lowercase; an
     * unknown code gives a null message.
     */
    init {
        CODE_MAP = HashMap()
        CODE_MAP["01"] = "格式错误"
        CODE_MAP["02"] = "超时"
        CODE_MAP["03"] = "ID已存在"
        CODE_MAP["04"] = "添加失败"
        CODE_MAP["05"] = "删除失败"
        CODE_MAP["06"] = "修改失败"
        CODE_MAP["07"] = "ID已满"
        CODE_MAP["08"] = "手动取消"
        CODE_MAP["09"] = "等待"
        CODE_MAP["0a"] = "ID不存在"
        CODE_MAP["0b"] = "门锁未进入待激活状态"
        CODE_MAP["0c"] = "系统锁定中"
        CODE_MAP["0d"] = "请先关闭安全模式"
        CODE_MAP["0e"] = "请先开启所有开门方式"
        CODE_MAP["0f"] = "超出规定绑定时间"
        CODE_MAP["10"] = "超出规定时间内的绑定次数"
        CODE_MAP["11"] = "密码过于简单"
        // 锁体特有的错误码
        CODE_MAP["12"] = "锁体信息查询失败"
        CODE_MAP["13"] = "锁体配置失败"
        CODE_MAP["14"] = "锁体不适配"
    }

    /**
     * 获取随机数
     *
     * @param content 随机数报文
     * @return 32位十六进制随机数
     */
    fun fetchRandomNumber(content: String): String {
        // Uppercasing lets a lowercase reply still match the uppercase literals 55AA and 0D0011 in
        // the pattern.
        val upperCase = content.uppercase(Locale.getDefault())
        val isMatch = regexMatch(upperCase, RANDOM_NUMBER_SEGMENT_PATTERN)
        if (!isMatch) throw IllegalArgumentException("随机数不匹配")
        // 14-46 随机数
        return upperCase.substring(14, 46)
    }

    /**
     * The key is the last 16 bytes of hexString, and content byte i is XOR-ed with key byte i %
     * 16, giving lowercase output; for example 0f XOR ff gives "f0". A hexString shorter than 32
     * characters throws, and an odd trailing character of content is dropped.
     */
    fun xor(content: String, hexString: String): String {
        val aesKey = hexString.substring(hexString.length - 32)
        val stringBuilder = StringBuilder()
        val lengthByte = content.length / 2
        for (i in 0 until lengthByte) {
            val contentStr = content.substring(2 * i, 2 * i + 2)
            val aesKeyStr = aesKey.substring(2 * (i % 16), 2 * (i % 16) + 2)
            val xor: Int = contentStr.toInt(16) xor aesKeyStr.toInt(16)
            stringBuilder.append(String.format("%02x", xor))
        }
        return stringBuilder.toString()
    }

    /**
     * 正则表达式校验，并返回结果
     *
     * @param content
     * @param pattern
     * @return
     */
    fun regexMatch(content: String, pattern: Pattern): Boolean {
        // A blank string returns false without running the matcher.
        if (content.isBlank()) return false
        val matcher = pattern.matcher(content)
        return matcher.matches()
    }

    /**
     * 校验码计算
     *
     * @param content
     * @return
     */
    fun computeValidateCode(content: String): String {
        // Sums the bytes and keeps the low byte, so "55AA" gives 0x55 + 0xAA = 0xFF, which is
        // "ff". An odd trailing character is ignored.
        val lengthByte = content.length / 2
        var sumV = 0
        for (i in 0 until lengthByte) {
            val tempStr = content.substring(2 * i, 2 * i + 2)
            val v = tempStr.toInt(16)
            sumV += v
        }
        return String.format("%02x", sumV % 256)
    }

    /**
     * 读取门锁协商的过去时间
     *
     * @param hexString 过去时间的十六进制字符串
     * @return 返回过去时间
     */
    fun hexString2Date(hexString: String): Date {
        // The value is read as seconds and scaled to milliseconds, so "3C" gives Date(60000).
        val l = hexString.toLong(16)
        return Date(1000 * l)
    }

    /**
     * 读取门锁序列号，将16进制每两位转为ASCII码，拼接起来为最终的序列号
     *
     * @param hexString 16进制的门锁序列号
     * @return 返回门锁序列号
     */
    fun hexString2Ascii(hexString: String): String {
        // Each pair of hex characters becomes one character code, so "4142" gives "AB".
        val stringBuilder = StringBuilder()
        val length = hexString.length / 2
        for (i in 0 until length) {
            val bit = hexString.substring(i * 2, 2 * (i + 1))
            val intValue = bit.toInt(16)
            val char = intValue.toChar()
            stringBuilder.append(char)
        }
        return stringBuilder.toString()
    }

    fun byteArrayToHex(bytes: ByteArray?): String? {
        // Both null and empty input give null, not an empty string.
        if (bytes == null || bytes.isEmpty()) {
            return null
        }
        val hexString = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            // Masking with 0xFF stops sign extension, so byte -1 prints as "ff" and not as a
            // negative value.
            hexString.append(String.format("%02x", b.toInt() and 0xFF))
        }
        return hexString.toString()
    }


    /**
     * 构建协议
     *
     * @param sign                 数据标识
     * @param content              原始数据
     * @param randomNumberProtocol 随机数的原始报文
     * @param aesKey               不计算异或的密钥
     * @return
     */
    fun build(sign: String?, content: String, randomNumberProtocol: String?, aesKey: String): String? {
        // Returns null before any work when the random-number reply is missing; a malformed reply
        // throws in fetchRandomNumber and is caught below, which also returns null.
        if (randomNumberProtocol.isNullOrBlank()) return null
        try {
            val randomNumber = fetchRandomNumber(randomNumberProtocol)
            val actualAesKey = xor(randomNumber, aesKey)
            Log.d("VocUnlockBridge", "build: actualAesKey computed")
            val sendContent = assembleDistributeContent(sign, content)
            val encryptHexString = AESUtils.encryptHexString(sendContent, actualAesKey)
            val stringBuilder = StringBuilder()
            stringBuilder.append(PROTOCOL_HEADER)//协议头
            // The length field counts ciphertext bytes, not hex characters, as four hex digits.
            val encryptLength = String.format(
                "%04x",
                (encryptHexString?.length ?: 0) / 2
            )
            stringBuilder.append(encryptLength)//加密后数据长度
            stringBuilder.append(encryptHexString)//加密后的数据
            // The checksum covers the header, the length and the ciphertext; the whole frame is
            // then uppercased.
            val computeValidateCode = computeValidateCode(stringBuilder.toString())
            stringBuilder.append(computeValidateCode)//校验码
            return stringBuilder.toString().uppercase(Locale.getDefault())
        } catch (e: Exception) {
            Log.d(TAG, "build: ${e.message}", e)

        }
        return null
    }

    fun hexStringToByteArray(hexString: String?): ByteArray? {
        try {
            // 检查输入字符串是否有效
            if (hexString.isNullOrEmpty()) {
                // Null or empty input gives an empty array, while odd length or a non-hex
                // character reaches the catch and gives null.
                return ByteArray(0)
            }

            // 十六进制字符串长度必须是偶数
            if (hexString.length % 2 != 0) {
                throw IllegalArgumentException("Hex string must have an even number of characters.")
            }

            val cleanHexString = hexString.uppercase(Locale.US)

            val byteArray = ByteArray(cleanHexString.length / 2)

            for (i in cleanHexString.indices step 2) {
                // 获取两个字符
                val highNibbleChar = cleanHexString[i]
                val lowNibbleChar = cleanHexString[i + 1]

                // 将字符转换为 0-15 的整数
                val highNibble = highNibbleChar.digitToIntOrNull(16) ?: -1
                val lowNibble = lowNibbleChar.digitToIntOrNull(16) ?: -1

                // 检查字符是否有效
                if (highNibble == -1 || lowNibble == -1) {
                    throw IllegalArgumentException("Invalid hex character found in string: ${cleanHexString.substring(i, i + 2)}")
                }

                // 将两个整数组合成一个字节并存入数组
                // (高四位左移4位) + (低四位)
                byteArray[i / 2] = ((highNibble shl 4) + lowNibble).toByte()
            }
            return byteArray
        } catch (e: Exception) {
            Log.d(TAG, "hexStringToByteArray: ${e.message}")
            return null
        }
    }

    /**
     * 组装要发给门锁的数据
     *
     * @param sign
     * @param content
     */
    fun assembleDistributeContent(sign: String?, content: String): String {
        // The inner frame is FF, sign, the content length in bytes (four hex digits), content,
        // checksum, then zero padding.
        val stringBuilder = StringBuilder()
        stringBuilder.append("FF")//固定的标识
        stringBuilder.append(sign)//数据标识
        val dataLength = String.format("%04x", content.length / 2)
        stringBuilder.append(dataLength)//数据长度
        stringBuilder.append(content)//数据
        // 向末尾添加校验码
        val trimCodeContent = stringBuilder.toString()
        // The checksum includes the 55AA header even though the header is not added to this frame.
        // For example, with sign 0B and content 01020304, the sum is 0x217, which gives "17".
        stringBuilder.append(computeValidateCode(PROTOCOL_HEADER + trimCodeContent))
        // 最终的字节需要是16的倍数，在完成了校验码的前提下，要进行补位
        val length = stringBuilder.length % 32
        if (length != 0) {
            for (i in 0 until 32 - length) {
                stringBuilder.append("0")
            }
        }
        return stringBuilder.toString()
    }

    /**
     * 解析门锁数据
     *
     * @param contentProtocol
     * @param randomNumberProtocol
     * @param aesKey
     * @param pattern
     * @return
     */
    fun parse(
        contentProtocol: String,
        randomNumberProtocol: String?,
        aesKey: String?,
        pattern: Pattern? = null,
    ): Pair<Boolean, String?> {
        // A missing random-number reply or key gives (false, null) without trying to decrypt.
        if (randomNumberProtocol.isNullOrBlank() || aesKey.isNullOrBlank()) return Pair(false, null)
        try {
            val randomNumber = fetchRandomNumber(randomNumberProtocol)
            val actualAesKey = xor(randomNumber, aesKey)
            Log.d(TAG, "parse: actualAesKey computed")
            // A malformed frame gives "" here, and a pattern mismatch is only logged, so
            // decryption is still tried.
            val extractMessage = extractMessage(contentProtocol, pattern)
            val decryptHexString = AESUtils.decryptHexString(extractMessage, actualAesKey)
            if (decryptHexString == null) return Pair(false, null)
            // 判断数据标识，为ff代表数据是我们需要处理的数据，否则代表是加密失败的数据，这意味着密钥丢失
            if (!decryptHexString.startsWith("ff")) return Pair(
                false,
                "密钥丢失,请联系厂家或经销商"
            )
            // 返回码8-10
            val code = decryptHexString.substring(8, 10)
            if (code != CODE_OK) {
                Log.d("parse: originalMessage->{}", decryptHexString)
                val msg = CODE_MAP[code]
                Log.d(TAG, "parse: $msg")
                return Pair(false, msg)
            }
            return Pair(true, decryptHexString)
        } catch (e: Exception) {
            // Any exception becomes a failure that carries the exception message as its text.
            return Pair(false, e.message)
        }
    }

    /**
     * 提取门锁内容
     *
     * @param content 门锁返回的报文
     * @return
     */
    fun extractMessage(content: String, pattern: Pattern? = null): String {
        try {
            val uppercaseMessage = content.uppercase(Locale.getDefault())
            pattern?.let {
                if (!regexMatch(uppercaseMessage, it)) Log.d(
                    "BluetoothHelper",
                    "extractMessage: 内容不匹配"
                )
            }
            // 4-8 加密后数据长度
            val lengthStr = uppercaseMessage.substring(4, 8)
            // The length field counts bytes, so it is doubled to get hex characters; for example
            // "0010" gives 32 characters, which is substring(8, 40). A frame that is too short
            // throws and gives "".
            val length = lengthStr.toInt(16) * 2
            // 8-..countLength 密文
            return uppercaseMessage.substring(8, 8 + length)
        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * 提取门锁内容
     *
     * @param originalMessage 解密后的报文
     * @return
     */
    fun extractData(originalMessage: String): String {
        try {
            // 4-8 数据长度
            val lengthStr = originalMessage.substring(4, 8)
            // The length counts data bytes including the return code at 8-10, and the return code
            // is skipped. For example "0003" gives substring(10, 14), which is the two bytes after
            // the code.
            val length = lengthStr.toInt(16)
            // 10-.. 数据
            return originalMessage.substring(10, 8 + 2 * length)
        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * 格式化mac地址
     *
     * @param macStr
     * @return
     */
    fun formatMacAddress(macStr: String?): String? {
        // 检查输入是否为null或长度不为12个字符
        if (macStr == null || macStr.length != 12) {
            return null
        }
        val formatBuilder = StringBuilder()
        // Walks the pairs from last to first, so "AABBCCDDEEFF" becomes "FF:EE:DD:CC:BB:AA".
        for (i in macStr.length - 2 downTo 0 step 2) {
            if (formatBuilder.isNotEmpty()) {
                formatBuilder.append(":")
            }
            val macSection = macStr.substring(i, i + 2)
            formatBuilder.append(macSection)
        }
        return formatBuilder.toString()
    }

    /**
     * 获取错误码
     *
     * @param ack
     * @return
     */
    fun getErrorCode(ack: String): String {
        // 8-10 返回码
        return ack.substring(8, 10)
    }
}
