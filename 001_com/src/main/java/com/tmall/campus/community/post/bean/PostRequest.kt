/*
 * Base publish request carrying local media, audio and list items; it is open so other request
 * types can extend it.
 */
package com.tmall.campus.community.post.bean

import androidx.annotation.Keep
import com.tmall.campus.photoselector.MediaFile
import com.tmall.campus.utils.UUIDGenerator

@Keep
open class PostRequest {
    var id: String? = null
    /**
     * Set once per instance from UUIDGenerator.newOne(), so each request object has its own
     * idempotency value.
     */
    var idempotentId: String = UUIDGenerator.newOne()
    var mediaFiles: List<MediaFile>? = null
    var audioFile: MediaFile? = null
    var audioMediaItem: CustomPostLocalRequest.AudioMediaItem? = null
    var mediaList: List<CustomPostLocalRequest.MediaItem>? = null
}
