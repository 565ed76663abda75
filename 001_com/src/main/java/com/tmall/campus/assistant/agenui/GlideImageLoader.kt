/*
 * Adapts Glide to the AGenUI ImageLoader interface. Each load gets a string id from a counter and
 * can be resized from the width and height options. It is delivered into a CustomTarget stored in
 * activeTargets under that id, so cancel can find it. Success is reported by the target and
 * failure by the request listener; both remove the id and post the callback to the main thread.
 */
package com.tmall.campus.assistant.agenui

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import com.amap.agenui.render.image.ImageCallback
import com.amap.agenui.render.image.ImageLoadResult
import com.amap.agenui.render.image.ImageLoader
import com.amap.agenui.render.image.ImageLoaderError
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.tmall.campus.utils.AppInfo
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * 基于 Glide 的图片加载器。
 */
class GlideImageLoader : ImageLoader {

    private val activeTargets = ConcurrentHashMap<String, CustomTarget<Drawable>>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val requestIdGenerator = AtomicLong(0)

    override fun loadImage(url: String, callback: ImageCallback): String {
        return loadImage(url, null, callback)
    }

    override fun loadImage(url: String, options: Map<String, Any>?, callback: ImageCallback): String {
        val requestId = requestIdGenerator.incrementAndGet().toString()

        // Uses the application context, so requests are not tied to any activity's lifecycle and
        // end only when they complete or are cancelled.
        var requestBuilder = Glide.with(AppInfo.appContext)
            .asDrawable()
            .load(url)

        // 按尺寸缩放
        val width = options?.extractInt("width") ?: 0
        val height = options?.extractInt("height") ?: 0
        // Example: width 200 with height missing gives override(200, SIZE_ORIGINAL), which keeps
        // the source height. Missing or non-positive values on both sides leave Glide's default
        // sizing.
        if (width > 0 && height > 0) {
            requestBuilder = requestBuilder.override(width, height)
        } else if (width > 0) {
            requestBuilder = requestBuilder.override(width, Target.SIZE_ORIGINAL)
        } else if (height > 0) {
            requestBuilder = requestBuilder.override(Target.SIZE_ORIGINAL, height)
        }

        // 创建目标，监听成功/失败
        val target = object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                activeTargets.remove(requestId)
                // Only GifDrawable is reported as GIF; every other drawable type counts as BITMAP.
                val format = if (resource is GifDrawable) {
                    ImageLoadResult.Format.GIF
                } else {
                    ImageLoadResult.Format.BITMAP
                }
                notifyOnMain {
                    callback.onSuccess(ImageLoadResult(resource, false, format))
                }
            }

            // Glide skips this method on failure because the listener below returns true, so
            // failures are reported there, together with the GlideException.
            override fun onLoadFailed(errorDrawable: Drawable?) {
                activeTargets.remove(requestId)
                notifyOnMain {
                    callback.onFailure(ImageLoaderError.networkError(url, null))
                }
            }

            // Runs when the request is cleared, including through cancel, and drops the entry
            // without notifying the callback.
            override fun onLoadCleared(placeholder: Drawable?) {
                activeTargets.remove(requestId)
            }
        }

        // Stored before into() starts the load, so a cancel issued right after loadImage returns
        // can still find the target.
        activeTargets[requestId] = target

        requestBuilder.listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean,
            ): Boolean {
                activeTargets.remove(requestId)
                notifyOnMain {
                    callback.onFailure(ImageLoaderError.networkError(url, e))
                }
                return true
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean,
            ): Boolean = false
        }).into(target)

        return requestId
    }

    override fun cancel(requestId: String) {
        // Removing the entry first means a repeated cancel, or a cancel for a finished id, does
        // nothing.
        val target = activeTargets.remove(requestId)
        if (target != null) {
            Glide.with(AppInfo.appContext).clear(target)
        }
    }

    /**
     * Only forgets the tracked targets; their loads keep running, and a later cancel for those ids
     * finds nothing.
     */
    override fun clearCache() {
        // Glide 内部管理磁盘与内存缓存
        activeTargets.clear()
    }

    /** 确保回调在主线程执行。 */
    private fun notifyOnMain(action: () -> Unit) {
        // Posts even when already on the main thread, so callbacks always run after loadImage has
        // returned its id.
        mainHandler.post { action() }
    }

    private fun Map<String, Any>.extractInt(key: String): Int {
        // Any Number is truncated to Int; a missing key or a non-numeric value, such as the string
        // "200", gives 0.
        return (this[key] as? Number)?.toInt() ?: 0
    }
}
