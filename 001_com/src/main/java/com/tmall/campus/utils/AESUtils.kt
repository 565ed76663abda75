/*
 * Wraps javax.crypto AES in ECB mode in two ways: encrypt and decrypt use PKCS5 padding with the
 * key from getSecretKey and exchange Base64 text, while the NoPadding methods take a caller key as
 * raw bytes or hex. The hex and Base64 helpers at the bottom are shared by both groups. Every
 * cipher method catches all exceptions and returns null instead.
 */
package com.tmall.campus.utils

import android.annotation.SuppressLint
import android.util.Base64
import android.util.Log
import java.nio.charset.StandardCharsets
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.SecretKeySpec

/**
 * AES 加解密工具
 */
object AESUtils {
    const val KEY_ALGORITHM = "AES"
    const val TAG = "AESUtils"
    const val CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding"
    const val CIPHER_ALGORITHM_NO_PADDING = "AES/ECB/NoPadding"
    @JvmField
    val CHARSET_UTF8 = StandardCharsets.UTF_8
    /**
     * Key length in bits for buildSecretKey; 128 bits gives a 16-byte key, which byteArrayToHex
     * turns into 32 hex characters.
     */
    const val KEY_SIZE = 128 // 生成密钥大小，可以根据需要调整

    /**
     * 生成密钥
     *
     * @return 密钥字符串
     */
    fun buildSecretKey(): String? {
        val keyGenerator = KeyGenerator.getInstance(KEY_ALGORITHM)
        keyGenerator.init(KEY_SIZE)
        val key = keyGenerator.generateKey()
        return byteArrayToHex(key.encoded)
    }

    /**
     * 数据加密
     *
     * @param data 数据
     * @return 数据密文
     */
    @SuppressLint("GetInstance")
    fun encrypt(data: String): String? {
        return try {
            val cipher = Cipher.getInstance(CIPHER_ALGORITHM)
            cipher.init(Cipher.ENCRYPT_MODE, getSecretKey())
            // PKCS5 padding always adds 1 to 16 bytes, so a 5-byte input yields 16 bytes of
            // ciphertext and a 16-byte input yields 32, before Base64 encoding.
            val encrypt = cipher.doFinal(data.toByteArray(CHARSET_UTF8))
            base64Encode(encrypt)
        } catch (e: Exception) {
            handleException(e)
            null
        }
    }

    /**
     * AES 无填充加密
     */
    @SuppressLint("GetInstance")
    fun encryptBytes(data: ByteArray, keyArray: ByteArray): ByteArray? {
        return try {
            val spc = SecretKeySpec(keyArray, KEY_ALGORITHM)
            // With NoPadding, data must be whole 16-byte blocks and keyArray 16, 24 or 32 bytes;
            // otherwise an exception is caught below and null returned.
            val cipher = Cipher.getInstance(CIPHER_ALGORITHM_NO_PADDING)
            cipher.init(Cipher.ENCRYPT_MODE, spc)
            cipher.doFinal(data)
        } catch (e: Exception) {
            handleException(e)
            null
        }
    }

    /**
     * AES 无填充解密
     */
    @SuppressLint("GetInstance")
    fun decryptBytes(data: ByteArray, keyArray: ByteArray): ByteArray? {
        return try {
            val spc = SecretKeySpec(keyArray, KEY_ALGORITHM)
            val cipher = Cipher.getInstance(CIPHER_ALGORITHM_NO_PADDING)
            cipher.init(Cipher.DECRYPT_MODE, spc)
            cipher.doFinal(data)
        } catch (e: Exception) {
            // Unlike the other cipher methods, failures here return null without logging.
            null
        }
    }

    /**
     * AES 无填充加密 16进制
     */
    @SuppressLint("GetInstance")
    fun encryptHexString(data: String, key: String): String? {
        return try {
            val keyArrayData = hexStringToByteArray(key) ?: return null
            val hexData = hexStringToByteArray(data) ?: return null
            // The key is forced to 16 bytes: a 20-byte key keeps its first 16 bytes, and a 10-byte
            // key is followed by 6 zero bytes.
            val keyArray = ByteArray(16)
            System.arraycopy(keyArrayData, 0, keyArray, 0, keyArrayData.size.coerceAtMost(16))
            val spc = SecretKeySpec(keyArray, KEY_ALGORITHM)
            val cipher = Cipher.getInstance(CIPHER_ALGORITHM_NO_PADDING)
            cipher.init(Cipher.ENCRYPT_MODE, spc)
            val encrypt = cipher.doFinal(hexData)
            // An empty data string decodes to an empty array, encrypts to nothing and makes
            // byteArrayToHex return null.
            byteArrayToHex(encrypt)
        } catch (e: Exception) {
            handleException(e)
            null
        }
    }

    /**
     * AES 无填充解密 16进制
     */
    @SuppressLint("GetInstance")
    fun decryptHexString(hexData: String, key: String): String? {
        return try {
            val keyArrayData = hexStringToByteArray(key) ?: return null
            val keyArray = ByteArray(16)
            System.arraycopy(keyArrayData, 0, keyArray, 0, keyArrayData.size.coerceAtMost(16))
            val keySpec = SecretKeySpec(keyArray, KEY_ALGORITHM)
            val cipher = Cipher.getInstance(CIPHER_ALGORITHM_NO_PADDING)
            cipher.init(Cipher.DECRYPT_MODE, keySpec)
            // The key is parsed before the data, so a malformed key returns null before the data
            // is looked at.
            val src = hexStringToByteArray(hexData) ?: return null
            val decrypt = cipher.doFinal(src)
            byteArrayToHex(decrypt)
        } catch (e: Exception) {
            handleException(e)
            null
        }
    }

    /**
     * 数据解密
     *
     * @param base64Data 数据密文
     * @return 原始数据
     */
    @SuppressLint("GetInstance")
    fun decrypt(base64Data: String?): String? {
        return try {
            val data = base64Decode(base64Data)
            val cipher = Cipher.getInstance(CIPHER_ALGORITHM)
            cipher.init(Cipher.DECRYPT_MODE, getSecretKey())
            String(cipher.doFinal(data), CHARSET_UTF8)
        } catch (e: Exception) {
            handleException(e)
            null
        }
    }

    /**
     * 生成密钥对象
     *
     * @return 密钥对象
     */
    fun getSecretKey(): SecretKeySpec {
        // Key bytes are the UTF-8 bytes of the biz_public_key value, so cipher init succeeds only
        // when that text is 16, 24 or 32 bytes long; otherwise encrypt and decrypt catch the
        // exception and return null.
        return SecretKeySpec(
            (AppInfo.getExtraData("biz_public_key") ?: "").toByteArray(CHARSET_UTF8),
            KEY_ALGORITHM
        )
    }

    /**
     * base64 解码
     *
     * @param data 密文
     * @return 二进制数据
     */
    fun base64Decode(data: String?): ByteArray {
        // Every space is read as '+', so text whose '+' characters became spaces still decodes.
        return if (data?.contains(" ") == true) {
            Base64.decode(data.replace(" ", "+"), Base64.NO_WRAP)
        } else {
            Base64.decode(data, Base64.NO_WRAP)
        }
    }

    /**
     * base64 编码
     *
     * @param data 原文数据
     * @return 编码结果
     */
    fun base64Encode(data: ByteArray?): String {
        return Base64.encodeToString(data, Base64.NO_WRAP)
    }

    fun handleException(e: Exception) {
        e.printStackTrace()
        Log.e(TAG, "AESUtils$e")
    }

    /**
     * 字节数组 转 16进制字符串
     */
    fun byteArrayToHex(bytes: ByteArray?): String? {
        // Null and empty input both give null rather than an empty string.
        if (bytes == null || bytes.isEmpty()) {
            return null
        }
        val strBuilder = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            // Masking with 0xFF turns a negative byte into its unsigned value, so byte -1 prints
            // as ff.
            strBuilder.append(String.format("%02x", b.toInt() and 0xFF))
        }
        return strBuilder.toString()
    }

    /**
     * 16进制字符串 转 字节数组
     */
    fun hexStringToByteArray(hexString: String?): ByteArray? {
        try {
            if (hexString.isNullOrEmpty()) {
                // Empty or null input gives an empty array, not null; only a non-hex character or
                // an exception gives null.
                return ByteArray(0)
            }
            var inputString = hexString
            if (inputString.length % 2 != 0) {
                // An odd-length string gets a leading zero, so abc becomes 0abc and decodes to the
                // bytes 0x0a and 0xbc.
                inputString = "0$inputString"
            }
            val byteArray = ByteArray(inputString.length / 2)
            var i = 0

            while (i < inputString.length) {
                val high = Character.digit(inputString[i], 16)
                val low = Character.digit(inputString[i + 1], 16)
                if (high == -1 || low == -1) {
                    return null
                }
                // Each pair of hex digits becomes one byte; for example f and f give (15 shl 4) +
                // 15 = 255, stored as byte -1.
                byteArray[i / 2] = ((high shl 4) + low).toByte()
                i += 2
            }
            return byteArray
        } catch (exception: Exception) {
            Log.e(TAG, "hexStringToByteArray: " + exception.message)
        }
        return null
    }
}
