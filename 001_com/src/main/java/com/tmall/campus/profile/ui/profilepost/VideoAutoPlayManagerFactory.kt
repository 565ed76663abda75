/*
 * Supplier that returns a new VideoAutoPlayManager on every invocation, for use where a () ->
 * VideoAutoPlayManager is expected.
 */
package com.tmall.campus.profile.ui.profilepost

import com.tmall.common.community.VideoAutoPlayManager

internal object VideoAutoPlayManagerFactory : () -> VideoAutoPlayManager {
    override fun invoke() = VideoAutoPlayManager()
}
