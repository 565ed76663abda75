/*
 * Stateless factory: each call returns a new VideoAutoPlayManager rather than a shared one.
 */
package com.tmall.campus.community.community.ui

import com.tmall.common.community.VideoAutoPlayManager

internal object VideoAutoPlayManagerProvider : () -> VideoAutoPlayManager {
    override fun invoke(): VideoAutoPlayManager {
        return VideoAutoPlayManager()
    }
}
