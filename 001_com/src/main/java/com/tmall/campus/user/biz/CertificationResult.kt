/*
 * Bundles three nullable flags with nullable campus details; Serializable lets instances go
 * through Java serialization.
 */
package com.tmall.campus.user.biz

import androidx.annotation.Keep
import java.io.Serializable

/**
 * 认证结果，包括学生认证和认证信息
 */
@Keep
data class CertificationResult(
    val bootstrapAuthentication: Boolean?,
    val studentAuthPass: Boolean?,
    val taobaoAuthPass: Boolean?,
    val certificationInfo: CertificationCampus?
) : Serializable {
    /**
     * Must stay Serializable, because serializing the outer object also serializes this field.
     */
    @Keep
    data class CertificationCampus(
        val campusId: Int?,
        val campusName: String?
    ) : Serializable
}
