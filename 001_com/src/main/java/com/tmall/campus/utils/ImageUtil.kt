/*
 * Reads image metadata without loading pixels, converts HEIF/HEIC files to JPEG in the cache, and
 * maps between view coordinates and bitmap pixels for an image fitted and centred in a view.
 * getConvertImagePath relies on the MIME type from getImageFormatFromUri to decide whether to
 * convert. getDisplayedRectF computes the fit-centre rectangle, and cropImage runs the same scale
 * and offsets in reverse to turn a view-space crop rectangle into a source pixel region, so both
 * must keep identical math.
 */
package com.tmall.campus.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.widget.ImageView
import androidx.annotation.RequiresApi
import java.io.File
import java.io.FileOutputStream

object ImageUtil {
    const val MAX_IMAGE_SIZE = 30000

    /**
     * 获取image的度量
     */
    fun getImageSize(filePath: String): Pair<Int, Int>? {
        // With inJustDecodeBounds only the header is read and no bitmap is allocated;
        // BitmapFactory leaves outWidth and outHeight at -1 when the file cannot be decoded, which
        // maps to null.
        return BitmapFactory.Options().let { options ->
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(filePath, options)
            val width = options.outWidth
            val height = options.outHeight
            return if (width != -1 && height != -1) {
                Pair(width, height)
            } else {
                null
            }
        }
    }

    /**
     * 打开 image，获取 image 属性，但是未加载到内存
     */
    fun getImageFormatFromUri(context: Context, imageUri: Uri): String? {
        val contentResolver = context.contentResolver
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        var imageFormat: String? = null
        try {
            // Only the MIME type from this bounds pass is kept, for example "image/jpeg"; an
            // undecodable stream or any exception leaves it null.
            contentResolver.openInputStream(imageUri)?.use { stream ->
                BitmapFactory.decodeStream(stream, null, options)
            }
            imageFormat = options.outMimeType
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return imageFormat
    }

    /**
     * 如果是heic，heif格式的图片，把临时图片转换为jpeg格式
     */
    @RequiresApi(Build.VERSION_CODES.P)
    fun getConvertImagePath(imagePath: String?): String? {
        // Null or blank input returns null; any other path comes back unchanged unless it is
        // HEIF/HEIC and the conversion succeeds.
        if (imagePath.isNullOrBlank()) {
            return null
        }
        var newPath = imagePath
        Uri.fromFile(File(imagePath)).apply {
            val appContext = AppInfo.application
            val imageFormat = getImageFormatFromUri(appContext, this)
            if (imageFormat == "image/heif" || imageFormat == "image/heic") {
                try {
                    val source = ImageDecoder.createSource(appContext.contentResolver, this)
                    val originalBitmap = ImageDecoder.decodeBitmap(source)
                    // The JPEG is written at quality 100 to a new uniquely named file in the app
                    // cache, and that file's path replaces the original.
                    val file = File.createTempFile("converted_", ".jpg", appContext.cacheDir)
                    val outputStream = FileOutputStream(file)
                    originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                    outputStream.flush()
                    outputStream.close()

                    Uri.fromFile(file).path?.let { path ->
                        newPath = path
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        return newPath
    }

    /**
     * 获取 ImageView 中 drawable 的实际显示区域
     */
    fun getDisplayedRectF(imageView: ImageView): RectF? {
        val drawable = imageView.drawable as? BitmapDrawable ?: return null
        val viewWidth = imageView.width.toFloat()
        val viewHeight = imageView.height.toFloat()
        val bitmap = drawable.bitmap
        val imageWidth = bitmap.width.toFloat()
        val imageHeight = bitmap.height.toFloat()

        // Example: a 1000x800 view with a 500x500 bitmap gives scale min(2, 1.6) = 1.6, an 800x800
        // image, dx 100 and dy 0, so the rect is (100, 0, 900, 800).
        val scale = minOf(viewWidth / imageWidth, viewHeight / imageHeight)
        val scaledWidth = imageWidth * scale
        val scaledHeight = imageHeight * scale
        val dx = (viewWidth - scaledWidth) / 2
        val dy = (viewHeight - scaledHeight) / 2

        return RectF(dx, dy, dx + scaledWidth, dy + scaledHeight)
    }

    fun getDisplayedRectF(bitmap: Bitmap?, imageViewWidth: Int, imageViewHeight: Int): RectF? {
        // Same math with an explicit view size, so it works before layout; a null or zero-sized
        // bitmap returns null instead of dividing by zero.
        if (bitmap == null || bitmap.width == 0 || bitmap.height == 0) return null

        val imageWidth = bitmap.width.toFloat()
        val imageHeight = bitmap.height.toFloat()
        val viewWidth = imageViewWidth.toFloat()
        val viewHeight = imageViewHeight.toFloat()

        val scale = minOf(viewWidth / imageWidth, viewHeight / imageHeight)
        val displayedWidth = imageWidth * scale
        val displayedHeight = imageHeight * scale

        val left = (viewWidth - displayedWidth) / 2
        val top = (viewHeight - displayedHeight) / 2

        return RectF(left, top, left + displayedWidth, top + displayedHeight)
    }

    /**
     * 裁切图片
     */
    fun cropImage(imageView: ImageView, sourceBitmap: Bitmap, cropRect: RectF): Bitmap? {
        // Any exception, including createBitmap rejecting the computed region, is printed and
        // returns null.
        return try {
            val viewWidth = imageView.width.toFloat()
            val viewHeight = imageView.height.toFloat()
            val imageWidth = sourceBitmap.width.toFloat()
            val imageHeight = sourceBitmap.height.toFloat()
            val scale = minOf(viewWidth / imageWidth, viewHeight / imageHeight)

            val displayedImageHeight = imageHeight * scale
            val scaleDx = (viewWidth - imageWidth * scale) / 2
            val scaleDy = (viewHeight - displayedImageHeight) / 2

            // Inverse of the example above: crop rect left 300, top 160, size 320x160 gives startX
            // (300-100)/1.6 = 125, startY 100 and size 200x100; starts are clamped at 0 and sizes
            // at the pixels left after the start.
            val startX = ((cropRect.left - scaleDx) / scale).toInt().coerceAtLeast(0)
            val startY = ((cropRect.top - scaleDy) / scale).toInt().coerceAtLeast(0)
            val cropWidth = (cropRect.width() / scale).toInt().coerceAtMost(sourceBitmap.width - startX)
            val cropHeight = (cropRect.height() / scale).toInt().coerceAtMost(sourceBitmap.height - startY)

            Bitmap.createBitmap(
                sourceBitmap,
                startX,
                startY,
                cropWidth,
                cropHeight
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
