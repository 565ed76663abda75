/*
 * One nullable completion flag per guide; null stays distinct from false.
 */
package com.tmall.campus.home.main.bean

import androidx.annotation.Keep

@Keep
data class GuideStatus(
    val newbieGuideCompleted: Boolean?,
    val witheredGuideCompleted: Boolean?,
    val weatherGuideCompleted: Boolean?,
    val bugGuideCompleted: Boolean?
)
