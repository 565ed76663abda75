/*
 * Mutable post request with AI keyword and category fields; bizType defaults to 1, and category,
 * aiKeywords, aiCategory and content are required.
 */
package com.tmall.campus.community.post.bean

import androidx.annotation.Keep

@Keep
data class AIPostRequest(
    var bizType: Int = 1,
    var category: Long,
    var subCategory: Long?,
    var aiKeywords: String,
    var aiCategory: Long,
    var aiCategoryName: String?,
    var title: String?,
    var content: String,
    var ossKeys: String?,
    var campusAreaId: Long?,
    var customCategory: Long?,
    var topicTags: String?,
    var sameCampusVisible: Boolean?,
    var extra: String?
) : PostRequest()
