/*
 * Holds a custom post's submission fields as a mutable data class extending PostRequest; only
 * category and content are required, bizType defaults to 1 and isVoicePost to false.
 */
package com.tmall.campus.community.post.bean

import androidx.annotation.Keep

@Keep
data class CustomPostRequest(
    var bizType: Int = 1,
    var category: Long,
    var subCategory: Long?,
    var threeLevelClassification: String?,
    var title: String?,
    var content: String,
    var ossKeys: String?,
    var campusAreaId: Long?,
    var topicTags: String?,
    var sameCampusVisible: Boolean?,
    var vote: String?,
    var linkTags: String?,
    var aiPhotoStyleId: Int?,
    var extra: String?,
    var paidContent: String?,
    var isVoicePost: Boolean? = false
) : PostRequest()
