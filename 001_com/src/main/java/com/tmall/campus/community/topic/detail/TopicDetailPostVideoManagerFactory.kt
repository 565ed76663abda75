/*
 * Creates a new VideoAutoPlayManager on each call, so callers never share one.
 */
package com.tmall.campus.community.topic.detail

import com.tmall.common.community.VideoAutoPlayManager

object TopicDetailPostVideoManagerFactory : () -> VideoAutoPlayManager {
    override fun invoke(): VideoAutoPlayManager = VideoAutoPlayManager()
}
