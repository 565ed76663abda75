/*
 * Immutable, nullable settings and a mutable topic list, made Parcelable by the Parcelize plugin
 * so they can travel in Android bundles or intents.
 */
package com.tmall.campus.community.post.config

import android.os.Parcelable
import androidx.annotation.Keep
import com.tmall.campus.ui.bean.PostInfo
import kotlinx.parcelize.Parcelize

/**
 * Every field is nullable, so callers must handle null; topicList is a mutable list, so any holder
 * can change its contents.
 */
@Keep
@Parcelize
data class ConfigInfo(
    val supportAI: Boolean?,
    val supportSystemPost: Boolean?,
    val onlySameSchool: Boolean?,
    val minContentNumber: Int?,
    val minPicSize: Int?,
    val publisherTitle: String?,
    val topicList: MutableList<TopicInfo>?,
    val linkTag: PostInfo.LinkTag?,
    val sync: Boolean?,
    val serverExtra: String?,
    val backToMainPage: Boolean?,
) : Parcelable {
    /**
     * topicDeletable is the only var field, so it can be changed after construction.
     */
    @Keep
    @Parcelize
    data class TopicInfo(
        val topicId: String?,
        val topicName: String?,
        var topicDeletable: Boolean?,
    ) : Parcelable
}
