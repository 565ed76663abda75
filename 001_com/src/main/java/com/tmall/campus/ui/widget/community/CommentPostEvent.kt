/*
 * Event value carrying a post id and its comment count, both strings.
 */
package com.tmall.campus.ui.widget.community

import androidx.annotation.Keep

@Keep

data class CommentPostEvent(val id: String, val commentCount: String)
