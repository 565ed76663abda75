/*
 * Extension functions that load an image into an ImageView with Glide, from a GlideUrl, a String
 * URL, a resource id or a File. Each one builds a RequestBuilder in the same order: placeholder,
 * optional listener, optional size override, the caller's transformation, then circle or
 * rounded-corner shaping, and finally into(this). Most variants first find the hosting Activity
 * and skip the load when there is none or when it is finishing or destroyed. loadWithAppContext
 * does no such check. loadTabResource also turns off animation and the memory cache, controls GIF
 * looping, and may reuse the current drawable as its placeholder when isSafeDrawableForPlaceholder
 * accepts it.
 */
package com.tmall.campus.imageloader

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContextWrapper
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.tmall.campus.logger.Logger
import java.io.File

/**
 * Loads a GlideUrl model. A placeHolder of 0 or less falls back to a light gray ColorDrawable.
 * Here isCircle and roundingRadius exclude each other: isCircle wins, so isCircle=true with
 * roundingRadius=12 adds only CircleCrop.
 */
fun ImageView.load(
    url: GlideUrl,
    @DrawableRes placeHolder: Int = 0,
    width: Int = 0,
    height: Int = 0,
    isCircle: Boolean = false,
    roundingRadius: Int = 0,
    transformation: BitmapTransformation? = null,
    listener: RequestListener<Drawable>? = null
) {
    // 逐层解开 ContextWrapper，找到所属的 Activity
    var ctx = this.context
    // Walks baseContext through wrapper layers such as a theme wrapper. An Application is itself a
    // ContextWrapper, so its chain ends at a non-wrapper base context, which is not an Activity
    // and leads to the warning below.
    while (ctx is ContextWrapper && ctx !is Activity) {
        ctx = ctx.baseContext
    }

    // The labeled block gives two exits. A missing Activity logs a warning and returns from the
    // function. A finishing or destroyed Activity leaves silently through return@b. Either way no
    // request is started.
    kotlin.run b@{
        val context = if (ctx is Activity) ctx else null
        if (context == null) {
            Logger.warn("ImageLoader", "extensions", 1, false, "invalid context: $ctx")
            return
        }

        // Stops before Glide.with binds a request to an Activity that is already going away.
        if (context.isFinishing || context.isDestroyed) {
            return@b
        }

        var imageRequest: RequestBuilder<Drawable> = Glide
            .with(this)
            .load(url)

        imageRequest = if (placeHolder > 0) {
            imageRequest.placeholder(placeHolder)
        } else {
            imageRequest.placeholder(ColorDrawable(0xFFE1E1E1.toInt()))
        }
        listener?.let {
            imageRequest = imageRequest.listener(listener)
        }
        // The override applies only when both sizes are positive. For example, width 200 with
        // height 0 keeps Glide's own sizing from the view.
        if (width > 0 && height > 0) {
            imageRequest = imageRequest.override(width, height)
        }

        imageRequest = transformation?.let { imageRequest.transform(transformation) } ?: imageRequest
        imageRequest = if (isCircle) {
            imageRequest.transform(CircleCrop())
        } else if (roundingRadius > 0) {
            imageRequest.transform(RoundedCorners(roundingRadius))
        } else {
            imageRequest
        }
        imageRequest.into(this@load)
    }
}

/**
 * String URL variant. A nonzero backgroundColor is passed to setBackgroundResource, so it is
 * treated as a resource id. It is applied before the context check, so the background changes even
 * when the load is skipped.
 */
fun ImageView.load(
    url: String,
    @DrawableRes placeHolder: Int = 0,
    width: Int = 0,
    height: Int = 0,
    isCircle: Boolean = false,
    roundingRadius: Int = 0,
    transformation: BitmapTransformation? = null,
    listener: RequestListener<Drawable>? = null,
    backgroundColor: Int = 0
) {
    if (backgroundColor != 0) setBackgroundResource(backgroundColor)
    // 逐层解开 ContextWrapper，找到所属的 Activity
    var ctx = this.context
    while (ctx is ContextWrapper && ctx !is Activity) {
        ctx = ctx.baseContext
    }

    kotlin.run b@{
        val context = if (ctx is Activity) ctx else null
        if (context == null) {
            Logger.warn("ImageLoader", "extensions", 1, false, "invalid context: $ctx")
            return
        }

        if (context.isFinishing || context.isDestroyed) {
            return@b
        }

        // 去掉URL首尾的空白字符
        val fixUrl = url.trim()
        var imageRequest: RequestBuilder<Drawable> = Glide.with(this).load(fixUrl)
        imageRequest = if (placeHolder > 0) {
            imageRequest.placeholder(placeHolder)
        } else {
            imageRequest.placeholder(ColorDrawable(0xFFE1E1E1.toInt()))
        }
        listener?.let {
            imageRequest = imageRequest.listener(listener)
        }
        if (width > 0 && height > 0) {
            imageRequest = imageRequest.override(width, height)
        }

        imageRequest = transformation?.let { imageRequest.transform(transformation) } ?: imageRequest

        // Unlike the GlideUrl variant, isCircle and roundingRadius are checked independently here,
        // so both branches may add a transform.
        imageRequest = if (isCircle) imageRequest.transform(CircleCrop()) else imageRequest

        imageRequest = if (roundingRadius > 0) {
            // The corner shape depends on the caller's transformation. With
            // transformation=CenterCrop() and roundingRadius=8, GlideRoundTransform(context, 8) is
            // used. With any other transformation, or none, RoundedCorners(8) is used.
            if (transformation is CenterCrop) {
                imageRequest.transform(GlideRoundTransform(context, roundingRadius))
            } else {
                imageRequest.transform(RoundedCorners(roundingRadius))
            }
        } else {
            imageRequest
        }

        imageRequest.into(this@load)
    }
}

/**
 * Resource id variant. The view's context must itself be an Activity, because there is no
 * unwrapping. A view whose context is wrapped logs an error and loads nothing, as does one in a
 * finishing or destroyed Activity.
 */
fun ImageView.load(
    resourceId: Int,
    @DrawableRes placeHolder: Int = 0,
    width: Int = 0,
    height: Int = 0,
    isCircle: Boolean = false,
    roundingRadius: Int = 0,
    transformation: BitmapTransformation? = null,
    listener: RequestListener<Drawable>? = null
) {
    val context = (this.context as? Activity)?.takeIf { !it.isFinishing && !it.isDestroyed } ?: kotlin.run {
        Logger.error("ImageLoader", "extensions", 1, false, "invalid context!")
        return
    }
    var imageRequest: RequestBuilder<Drawable> = Glide
        .with(this)
        .load(resourceId)

    imageRequest = if (placeHolder > 0) {
        imageRequest.placeholder(placeHolder)
    } else {
        imageRequest.placeholder(ColorDrawable(0xFFE1E1E1.toInt()))
    }
    listener?.let {
        imageRequest = imageRequest.listener(listener)
    }
    if (width > 0 && height > 0) {
        imageRequest = imageRequest.override(width, height)
    }

    imageRequest = transformation?.let { imageRequest.transform(transformation) } ?: imageRequest
    imageRequest = if (isCircle) {
        imageRequest.transform(CircleCrop())
    } else if (roundingRadius > 0) {
        imageRequest.transform(RoundedCorners(roundingRadius))
    } else {
        imageRequest
    }
    imageRequest.into(this@load)
}

/**
 * 资源文件加载
 */
fun ImageView.load(
    file: File,
    @DrawableRes placeHolder: Int = 0,
    width: Int = 0,
    height: Int = 0,
    isCircle: Boolean = false,
    roundingRadius: Int = 0,
    transformation: BitmapTransformation? = null,
    listener: RequestListener<Drawable>? = null
) {
    // 逐层解开 ContextWrapper，找到所属的 Activity
    var ctx = this.context
    // File variant. It follows the same Activity lookup, placeholder and CenterCrop-dependent
    // corner rules as the String URL variant.
    while (ctx is ContextWrapper && ctx !is Activity) {
        ctx = ctx.baseContext
    }

    kotlin.run b@{
        val context = if (ctx is Activity) ctx else null
        if (context == null) {
            Logger.warn("ImageLoader", "extensions", 1, false, "invalid context: $ctx")
            return
        }

        if (context.isFinishing || context.isDestroyed) {
            return@b
        }

        var imageRequest: RequestBuilder<Drawable> = Glide
            .with(this)
            .load(file)

        imageRequest = if (placeHolder > 0) {
            imageRequest.placeholder(placeHolder)
        } else {
            imageRequest.placeholder(ColorDrawable(0xFFE1E1E1.toInt()))
        }
        listener?.let {
            imageRequest = imageRequest.listener(listener)
        }
        if (width > 0 && height > 0) {
            imageRequest = imageRequest.override(width, height)
        }

        imageRequest = transformation?.let { imageRequest.transform(transformation) } ?: imageRequest

        imageRequest = if (isCircle) imageRequest.transform(CircleCrop()) else imageRequest

        imageRequest = if (roundingRadius > 0) {
            if (transformation is CenterCrop) {
                imageRequest.transform(GlideRoundTransform(context, roundingRadius))
            } else {
                imageRequest.transform(RoundedCorners(roundingRadius))
            }
        } else {
            imageRequest
        }

        imageRequest.into(this@load)
    }
}

/**
 * Same pipeline as the String URL variant, but without any Activity lookup or lifecycle check, so
 * the request starts whatever the view's context is. The context passed to GlideRoundTransform is
 * the view's own context.
 */
fun ImageView.loadWithAppContext(
    url: String,
    @DrawableRes placeHolder: Int = 0,
    width: Int = 0,
    height: Int = 0,
    isCircle: Boolean = false,
    roundingRadius: Int = 0,
    transformation: BitmapTransformation? = null,
    listener: RequestListener<Drawable>? = null
) {
    val fixUrl = url.trim()
    var imageRequest: RequestBuilder<Drawable> = Glide.with(this).load(fixUrl)
    imageRequest = if (placeHolder > 0) {
        imageRequest.placeholder(placeHolder)
    } else {
        imageRequest.placeholder(ColorDrawable(0xFFE1E1E1.toInt()))
    }
    listener?.let {
        imageRequest = imageRequest.listener(listener)
    }
    if (width > 0 && height > 0) {
        imageRequest = imageRequest.override(width, height)
    }

    imageRequest = transformation?.let { imageRequest.transform(transformation) } ?: imageRequest

    imageRequest = if (isCircle) imageRequest.transform(CircleCrop()) else imageRequest

    imageRequest = if (roundingRadius > 0) {
        if (transformation is CenterCrop) {
            imageRequest.transform(GlideRoundTransform(context, roundingRadius))
        } else {
            imageRequest.transform(RoundedCorners(roundingRadius))
        }
    } else {
        imageRequest
    }

    imageRequest.into(this@loadWithAppContext)
}

/**
 * Loads either a resource id or a File, never both. CheckResult is suppressed because some builder
 * calls below are chained without using every intermediate result.
 */
@SuppressLint("CheckResult")
fun ImageView.loadTabResource(
    resourceId: Int = 0,
    file: File? = null,
    @DrawableRes placeHolder: Int = 0,
    width: Int = 0,
    height: Int = 0,
    isCircle: Boolean = false,
    roundingRadius: Int = 0,
    transformation: BitmapTransformation? = null,
    isLoop: Boolean = false
) {
    val context = (this.context as? Activity)?.takeIf { !it.isFinishing && !it.isDestroyed } ?: kotlin.run {
        Logger.error("ImageLoader", "extensions", 1, false, "invalid context!")
        return
    }

    // Giving both sources throws. Giving neither (resourceId 0 and file null) makes imageRequest
    // null, and the function returns at the check below without loading.
    if (resourceId != 0 && file != null) {
        throw Exception("params is invalid，These two parameters can only assign a value to one")
    }

    val request = if (file != null) Glide.with(this).load(file) else null
    val imageRequest: RequestBuilder<Drawable>? = if (resourceId != 0) Glide.with(this).load(resourceId) else request
    if (imageRequest == null) {
        return
    }
    // dontAnimate drops the crossfade. skipMemoryCache(true) makes every call decode again instead
    // of reading Glide's in-memory cache.
    var imageRequest2 = imageRequest
        .dontAnimate()
        .skipMemoryCache(true)
    imageRequest2 = if (placeHolder > 0) {
        imageRequest2.placeholder(placeHolder)
    } else {
        // Without a placeholder id, the drawable currently shown is kept as the placeholder when
        // it passes isSafeDrawableForPlaceholder. Otherwise a ColorDrawable(0x000000) is used; it
        // has alpha 0, so it is transparent. Any exception while checking also falls back to that
        // transparent drawable.
        try {
            val drawableTemp: Drawable? = drawable
            if (null != drawableTemp && isSafeDrawableForPlaceholder(drawableTemp)) {
                imageRequest2.placeholder(drawableTemp)
            } else {
                imageRequest2.placeholder(ColorDrawable(0x000000))
            }
        } catch (e: Exception) {
            imageRequest2.placeholder(ColorDrawable(0x000000))
        }
    }
    // onLoadFailed returns false, so Glide continues its normal failure handling. onResourceReady
    // also returns false, so Glide still puts the resource into the view after the GIF
    // adjustments.
    imageRequest2 = imageRequest2.listener(object : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean
        ): Boolean = false

        override fun onResourceReady(
            resource: Drawable,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            // A decoded GIF is stopped, given its loop count and then restarted, so the new count
            // takes effect from the first frame.
            if (resource is GifDrawable) {
                resource.stop()
                // isLoop=true repeats forever; false plays the animation once.
                resource.setLoopCount(if (isLoop) {
                    GifDrawable.LOOP_FOREVER
                } else {
                    1
                })
                resource.start()
            }
            return false
        }
    })
    imageRequest2 = if (width > 0 && height > 0) {
        imageRequest2.override(width, height)
    } else {
        imageRequest2
    }
    // The caller's transformation is followed by the same exclusive circle-or-radius choice as the
    // GlideUrl variant, with no CenterCrop special case.
    imageRequest2 = transformation?.let { imageRequest2.transform(it) } ?: imageRequest2
    imageRequest2 = if (isCircle) {
        imageRequest2.transform(CircleCrop())
    } else if (roundingRadius > 0) {
        imageRequest2.transform(RoundedCorners(roundingRadius))
    } else {
        imageRequest2
    }
    imageRequest2.into(this)
}

/**
 * Gif、Webp 动图不能作为占位图；有状态但没有 ConstantState 的 drawable 也视为不安全
 */
fun isSafeDrawableForPlaceholder(drawable: Drawable): Boolean =
    !(drawable is WebpDrawable || drawable is GifDrawable) && ((drawable is ColorDrawable) || try {
        // Animated Webp and GIF drawables are rejected first. A ColorDrawable is always accepted.
        // Any other drawable passes if it is not stateful or if it exposes a ConstantState; for
        // example, a drawable whose isStateful is false passes without its constantState being
        // read. An exception from either call counts as unsafe.
        !drawable.isStateful || drawable.constantState != null
    } catch (e: Exception) {
        false
    })
