/*
 * Click event holding an activity image url and jump url, both nullable.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep

@Keep
data class CommunityTabClickEvent(val activityImageUrl: String?, val activityJumpUrl: String?)
