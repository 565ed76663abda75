/*
 * Holds the nullable success flag of a campus update reply.
 */
package com.tmall.campus.baseschool.bean

import androidx.annotation.Keep

@Keep
data class CampusUpdateResponse(
    val success: Boolean?
)
