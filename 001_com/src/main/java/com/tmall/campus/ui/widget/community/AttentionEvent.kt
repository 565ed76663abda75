/*
 * Event value pairing a havanaId with its follow status; equality compares both.
 */
package com.tmall.campus.ui.widget.community

import androidx.annotation.Keep

@Keep
data class AttentionEvent(val havanaId: String, val followStatus: String)
