/*
 * Event wrapping one PostInfo; @Keep stops code shrinking from removing the class.
 */
package com.tmall.campus.ui.widget.community

import androidx.annotation.Keep

import com.tmall.campus.ui.bean.PostInfo

@Keep
data class PostDetailRefreshEvent(
    val postInfo: PostInfo,
)
