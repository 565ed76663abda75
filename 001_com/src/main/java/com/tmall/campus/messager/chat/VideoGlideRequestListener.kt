/*
 * Logs the outcome of each Drawable load under the tag GlideUrl, together with the requested
 * model, and never consumes the event, so Glide's normal handling still runs.
 */
package com.tmall.campus.messager.chat

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.tmall.campus.logger.Logger

class VideoGlideRequestListener : RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        Logger.d("GlideUrl", "onLoadFailed: $model")
        e?.printStackTrace()
        // Returning false leaves Glide to run its usual failure handling, such as showing an error
        // drawable on the target.
        return false
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        Logger.d("GlideUrl", "onResourceReady: $model")
        // Returning false lets Glide deliver the resource to the target as usual.
        return false
    }
}
