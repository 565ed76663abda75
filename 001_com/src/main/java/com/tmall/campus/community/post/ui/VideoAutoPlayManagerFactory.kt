/*
 * A function object that builds a new VideoAutoPlayManager on every call.
 */
package com.tmall.campus.community.post.ui

import com.tmall.common.community.VideoAutoPlayManager

internal object VideoAutoPlayManagerFactory : () -> VideoAutoPlayManager {
    override fun invoke(): VideoAutoPlayManager {
        return VideoAutoPlayManager()
    }
}
