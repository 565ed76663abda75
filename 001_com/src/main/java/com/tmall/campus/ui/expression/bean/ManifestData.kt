/*
 * Top-level manifest pairing an app version with the sticker package entries.
 */
package com.tmall.campus.ui.expression.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class ManifestData(
    var appVersion: String?,
    val stickers: ArrayList<ExpressionManifest>?
) : Serializable
