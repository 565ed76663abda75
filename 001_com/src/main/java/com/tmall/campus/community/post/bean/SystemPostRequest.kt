/*
 * Carries a template-based post request as a serializable data class extending PostRequest; only
 * bizType has a default.
 */
package com.tmall.campus.community.post.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class SystemPostRequest(
        var bizType: Int = 1,
        var templateId: Long,
        var campusAreaId: Long?,
        var sameSchoolVisible: Boolean?,
        var extra: String?
) : PostRequest(), Serializable
