/*
 * Turns a MediaItemWithIndex into a MediaItem by copying its type, image key, size and video
 * fields.
 */
package com.tmall.campus.community.post.bean

import com.tmall.campus.utils.BaseMapper

class MediaItemMapper :
    BaseMapper<CustomPostLocalRequest.MediaItem, CustomPostLocalRequest.MediaItemWithIndex>() {
    override fun transform(
        data: CustomPostLocalRequest.MediaItemWithIndex,
        index: Int
    ): CustomPostLocalRequest.MediaItem {
        // These arguments are positional, so they must keep MediaItem's constructor order.
        return CustomPostLocalRequest.MediaItem(
            data.type, data.imgKey, data.width, data.height, data.vidKey, data.vidInfo
        )
    }
}
