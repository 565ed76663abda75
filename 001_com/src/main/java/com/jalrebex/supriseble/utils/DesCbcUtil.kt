/*
 * Encrypts text with DES in CBC mode under the fixed IV in IVPrams and returns hex, and decrypts
 * bytes into text trimmed after its last closing brace. Every failure is rethrown wrapped in a
 * plain Exception.
 */
package com.jalrebex.supriseble.utils

import com.jalrebex.supriseble.bluetooth.utils.ByteToolUtils

import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.IvParameterSpec

object DesCbcUtil {
    const val IVPrams = "Mv\$Lock&"

    @Throws(Exception::class)
    fun encode(key: String, data: String): String {
        return encode(key, data.toByteArray())
    }

    @Throws(Exception::class)
    fun encode(key: String, data: ByteArray): String {
        try {
            // DESKeySpec takes the first eight bytes of the key, so a shorter key fails here.
            val dks = DESKeySpec(key.toByteArray())
            val keyFactory = SecretKeyFactory.getInstance("DES")
            val secretKey = keyFactory.generateSecret(dks)
            val cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")
            val iv = IvParameterSpec(IVPrams.toByteArray())
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv)
            val bytes: ByteArray = cipher.doFinal(data)
            return ByteToolUtils.bytesToHex(bytes)
        } catch (e: Exception) {
            throw Exception(e)
        }
    }

    // 解密
    @Throws(Exception::class)
    fun decode(key: String, data: ByteArray?): String {
        // NoPadding means data must be whole 8-byte blocks, and padding bytes stay in the
        // plaintext until trimmed below.
        try {
            val dks = DESKeySpec(key.toByteArray())
            val keyFactory = SecretKeyFactory.getInstance("DES")
            val secretKey = keyFactory.generateSecret(dks)
            val cipher = Cipher.getInstance("DES/CBC/NoPadding")
            val iv = IvParameterSpec(IVPrams.toByteArray())
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv)
            val bytes = cipher.doFinal(data)
            var result = String(bytes)
            val i = result.lastIndexOf("}")
            // With no '}' the index is -1 and the result is an empty string.
            result = result.substring(0, i + 1)
            return result
        } catch (e: Exception) {
            throw Exception(e)
        }
    }
}
