/*
 * Holds a trade post draft's fields as nullable, read-only properties.
 */
package com.tmall.campus.community.post.bean

import androidx.annotation.Keep
import com.tmall.campus.photoselector.MediaFile

/**
 * The paidFiles list itself is mutable, though no property can be reassigned.
 */
@Keep
data class TradePostDraft(
        val goodsTitle: String?,
        val goodsContent: String?,
        val topicList: List<SelectedTopic>?,
        val mediaFiles: List<MediaFile>?,
        val paidFiles: MutableList<String>?,
        val flowerNum: String?,
        val sameSchool: Boolean?
)
