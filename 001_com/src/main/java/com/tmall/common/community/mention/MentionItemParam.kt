/*
 * Holds one mention's havanaId and where it begins and how long it runs.
 */
package com.tmall.common.community.mention

import androidx.annotation.Keep

/**
 * Keeps the class and its fields from being removed or renamed by code shrinking.
 */
@Keep
data class MentionItemParam(
        val havanaId: String,
        val startIndex: Int,
        val length: Int)
