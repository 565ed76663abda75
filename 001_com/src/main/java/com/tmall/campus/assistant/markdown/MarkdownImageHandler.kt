/*
 * Loads images for the markdown renderer through Glide. The callback-based loadImage checks its
 * inputs, then runs the blocking loadImageSync on a background coroutine and reports the result as
 * onSuccess or onFail. loadImageSync submits a Glide request sized by glideWidth and glideHeight
 * and waits for it to finish. It copies bitmap results into a new BitmapDrawable, then clears the
 * Glide target. A width or height of zero means the image is loaded at its original size.
 */
package com.tmall.campus.assistant.markdown

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.target.Target
import com.fluid.afm.func.Callback
import com.fluid.afm.handler.ImageHandler
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.AppInfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class MarkdownImageHandler : ImageHandler {

    /**
     * Runs on Dispatchers.IO because loadImageSync blocks while waiting on Glide. The
     * SupervisorJob keeps one failed load from cancelling the other loads in the scope.
     */
    val loadScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    override fun loadImage(context: Context?, url: String?, callback: Callback<Drawable>?) {
        // Zero width and height make both size helpers return Target.SIZE_ORIGINAL.
        loadImage(context, url, 0, 0, callback)
    }

    override fun loadImage(context: Context?, url: String?, width: Int, height: Int, callback: Callback<Drawable>?) {
        // With no callback there is nowhere to send a result, so no load is started.
        if (callback == null) {
            return
        }
        val finalUrl = url?.takeIf { it.isNotBlank() }
        // A null or blank url fails right away on the caller's thread, without launching a
        // coroutine.
        if (finalUrl == null) {
            callback.onFail()
            return
        }
        // The callback runs on an IO worker thread, not on the main thread.
        loadScope.launch {
            val drawable = loadImageSync(context, finalUrl, width, height)
            if (drawable != null) {
                callback.onSuccess(drawable)
            } else {
                callback.onFail()
            }
        }
    }

    override fun loadImageSync(context: Context?, url: String?): Drawable? {
        return loadImageSync(context, url, 0, 0)
    }

    override fun loadImageSync(context: Context?, url: String?, width: Int, height: Int): Drawable? {
        // A null or blank url returns null before any Glide request is made.
        val finalUrl = url?.takeIf { it.isNotBlank() } ?: return null
        // The request uses the application context, so it is not tied to an activity lifecycle.
        val requestManager = Glide.with(AppInfo.getAppContext())
        val target = requestManager
            .asDrawable()
            .load(finalUrl)
            .downsample(DownsampleStrategy.FIT_CENTER)
            .disallowHardwareConfig()
            .submit(glideWidth(width), glideHeight(width, height))
        // Stays null on any exception, so a failed load is logged and returns null.
        var result: Drawable? = null
        try {
            // Blocks the calling thread until Glide finishes decoding or throws.
            val drawable = target.get()
            val bitmapDrawable = drawable as? BitmapDrawable
            // Non-bitmap drawables are handed back as loaded, without releasing the target
            val bitmap = bitmapDrawable?.bitmap?.takeIf { !it.isRecycled } ?: return drawable
            // The bitmap is copied so it stays valid after the target is cleared
            result = BitmapDrawable(
                AppInfo.getAppContext().resources,
                bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false)
            )
        } catch (e: Throwable) {
            // If logging itself throws, the target is cleared before the error is rethrown, so the
            // request is still released.
            try {
                Logger.d(TAG, "loadImageSync failed, url: $finalUrl, error: ${e.message}")
            } catch (logError: Throwable) {
                requestManager.clear(target)
                throw logError
            }
        }
        // Clearing returns Glide's bitmap to its pool, which is why the copy is made above.
        requestManager.clear(target)
        return result
    }

    /**
     * Any width of zero or less asks Glide for the original width.
     */
    fun glideWidth(width: Int): Int = if (width > 0) width else Target.SIZE_ORIGINAL

    /**
     * An explicit height wins. With only a width, the height is capped at four times that width,
     * so (200, 0) gives 800. With neither, the original size is used.
     */
    fun glideHeight(width: Int, height: Int): Int = when {
        height > 0 -> height
        width > 0 -> width * 4
        else -> Target.SIZE_ORIGINAL
    }

    companion object {
        private const val TAG = "MarkdownImageHandler"
    }
}
