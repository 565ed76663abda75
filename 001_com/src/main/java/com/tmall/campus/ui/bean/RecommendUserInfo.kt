/*
 * Pairs a nullable count string with a nullable PostUserInfo list.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class RecommendUserInfo(val count: String?, val list: List<PostUserInfo>?) : Serializable
