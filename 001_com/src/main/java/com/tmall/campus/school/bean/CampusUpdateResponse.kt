/*
 * Carries a single nullable success flag; @Keep protects it from code shrinking.
 */
package com.tmall.campus.school.bean

import androidx.annotation.Keep

@Keep
data class CampusUpdateResponse(val success: Boolean?)
