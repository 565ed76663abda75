/*
 * Holds one sticker package's manifest entry: code, md5, url and an update-and-unzip success flag.
 */
package com.tmall.campus.ui.expression.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class ExpressionManifest(
    val code: String?,
    var md5: String?,
    val url: String?,
    var updateAndUnZipSuc: Boolean?
) : Serializable
