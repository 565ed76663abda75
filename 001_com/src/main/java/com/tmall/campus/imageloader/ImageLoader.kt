package com.tmall.campus.imageloader

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.tmall.campus.utils.AppInfo

/**
 * Object-style entry to image loading: [load] hands on to the ImageView extension, [preload]
 * fetches an image into Glide's cache ahead of showing it. [preload] blocks, so call it off the
 * main thread; it answers whether the image could be fetched.
 */
object ImageLoader {

    fun load(imageView: ImageView, url: String) {
        imageView.load(url)
    }

    fun preload(url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        return try {
            Glide.with(AppInfo.getAppContext()).downloadOnly().load(url).submit().get() != null
        } catch (e: Exception) {
            false
        }
    }
}
