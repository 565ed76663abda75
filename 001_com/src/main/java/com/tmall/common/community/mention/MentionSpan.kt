/*
 * Colours a mention and stores the user id and nickname.
 */
package com.tmall.common.community.mention

import android.text.style.ForegroundColorSpan

class MentionSpan(
    val userId: String,
    val nickName: String,
    color: Int
) : ForegroundColorSpan(color)
