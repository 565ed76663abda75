/*
 * Decrypts Base64 text with an RSA cipher keyed by the public key decoded from the app's
 * "biz_public_key" extra data. The cipher is built lazily on first use and is reused by every
 * later decrypt.
 */
package com.tmall.campus.utils

import android.util.Base64
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

object RSAUtils {
    const val CIPHER_TRANSFORMATION = "RSA/ECB/PKCS1Padding"
    const val KEY_ALGORITHM = "RSA"
    val cipher: Cipher by lazy {
        Cipher.getInstance(CIPHER_TRANSFORMATION).apply {
            init(Cipher.DECRYPT_MODE, publicKey)
        }
    }

    /**
     * Rebuilt on every access; here only the lazy cipher initializer reads it.
     */
    val publicKey: PublicKey
        get() {
            val key =
                Base64.decode(AppInfo.getExtraData("biz_public_key"), Base64.NO_WRAP)
            val keySpec = X509EncodedKeySpec(key)
            val keyFactory = KeyFactory.getInstance(KEY_ALGORITHM)
            return keyFactory.generatePublic(keySpec)
        }

    @Throws(Exception::class)
    fun decrypt(data: String?): String? {
        // Any failure, such as bad Base64 or a padding error, is printed, and null is returned
        // instead of thrown.
        try {
            val encryptedData = Base64.decode(data, Base64.NO_WRAP)
            val decryptedData = cipher.doFinal(encryptedData)
            return String(decryptedData)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

}
