/*
 * Holds a nullable display title; Keep stops shrinking from removing or renaming it.
 */
package com.tmall.campus.members.orderstatus

import androidx.annotation.Keep

@Keep
data class PromotionInfo(val displayTitle: String?)
