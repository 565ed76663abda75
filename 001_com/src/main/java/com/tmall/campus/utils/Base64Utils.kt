/*
 * Converts strings to and from Base64 as UTF-8 and turns Base64 image data into a Bitmap; failures
 * are logged and give an empty string or null.
 */
package com.tmall.campus.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

object Base64Utils {

    fun encodeToString(str: String): String {
        return try {
            // Base64.DEFAULT wraps long output with line breaks and ends it with a newline.
            Base64.encodeToString(str.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            ""
        }
    }

    fun decodeToString(str: String): String {
        return try {
            String(Base64.decode(str.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT), Charsets.UTF_8)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            ""
        }
    }

    fun decodeBase64ToBitmap(base64Str: String): Bitmap? {
        return try {
            val array = Base64.decode(base64Str, Base64.DEFAULT)
            // Malformed Base64 is caught below; bytes that are not an image make this return null.
            BitmapFactory.decodeByteArray(array, 0, array.size)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
