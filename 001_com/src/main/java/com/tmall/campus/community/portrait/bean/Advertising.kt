/*
 * Holds a nullable title and link, serializable with java.io.Serializable.
 */
package com.tmall.campus.community.portrait.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class Advertising(
    val title: String?, val url: String?
) : Serializable
