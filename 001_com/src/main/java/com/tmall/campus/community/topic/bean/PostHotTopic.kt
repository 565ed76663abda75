/*
 * Carries hot topic lists and a total count as a Parcelable value, so it can be passed inside
 * Android bundles.
 */
package com.tmall.campus.community.topic.bean

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class PostHotTopic(
    val list: List<HotTopic?>?,
    val halfList: List<HotTopic?>?,
    val count: Int?
) : Parcelable {
    /**
     * Plain nested holder that, unlike its enclosing class, is not Parcelable.
     */
    @Keep
    data class LocalHotTopic(
        val topicId: String?,
        val topicName: String?,
        val cornerPic: String?,
        val cornerHeight: Int?,
        val cornerWidth: Int?,
        val backgroundPic: String?,
        val priority: Int?,
        val description: String?,
        val pv: Long?,
        val uv: Long?,
        val createTime: Long?,
        val actType: String?
    )
}
