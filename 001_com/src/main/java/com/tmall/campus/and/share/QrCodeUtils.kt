/*
 * Encodes a string as a square QR code bitmap with zxing, copying each module bit into a black or
 * white pixel, and returns null if encoding fails.
 */
package com.tmall.campus.and.share

import android.graphics.Bitmap
import android.graphics.Color

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter

import java.util.Hashtable

object QrCodeUtils {
    fun generate(content: String, sizePx: Int): Bitmap? {
        return try {
            val hints = Hashtable<EncodeHintType, Any>()
            hints[EncodeHintType.CHARACTER_SET] = "utf-8"
            // No quiet zone is added around the code.
            hints[EncodeHintType.MARGIN] = 0

            val bitMatrix = MultiFormatWriter().encode(
                content,
                BarcodeFormat.QR_CODE,
                sizePx,
                sizePx,
                hints
            )

            // The writer can return a larger matrix than sizePx when the code needs more modules,
            // so the actual size is used.
            val width = bitMatrix.width
            val height = bitMatrix.height
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                // Row-major index: in a 300-wide matrix, (5, 2) lands at 605.
                val offset = y * width
                for (x in 0 until width) {
                    pixels[offset + x] = if (bitMatrix[x, y]) Color.BLACK else Color.WHITE
                }
            }

            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            bitmap
        } catch (e: Exception) {
            null
        }
    }
}
