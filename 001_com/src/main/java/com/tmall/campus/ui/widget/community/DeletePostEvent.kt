/*
 * Event that carries the id of a deleted post.
 */
package com.tmall.campus.ui.widget.community

import androidx.annotation.Keep

@Keep
data class DeletePostEvent(val id: String)
