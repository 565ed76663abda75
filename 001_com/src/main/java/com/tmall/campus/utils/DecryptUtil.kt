/*
 * Wraps AESUtils for user IDs: encryption URL-encodes the cipher text as UTF-8, decryption
 * URL-decodes before decrypting, and null passes straight through.
 */
package com.tmall.campus.utils

import java.net.URLDecoder
import java.net.URLEncoder

object DecryptUtil {
    fun decryptUserId(userId: String?): String? {
        if(userId == null) return null
        val decodedString = URLDecoder.decode(userId, "UTF-8")
        return AESUtils.decrypt(decodedString)
    }

    fun encryptUserId(userId: String?): String? {
        if(userId == null) return null
        return AESUtils.encrypt(userId)?.let { URLEncoder.encode(it, "UTF-8") }
    }
}
