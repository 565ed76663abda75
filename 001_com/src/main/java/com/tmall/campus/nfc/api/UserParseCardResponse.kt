/*
 * Serializable card-parse result whose fields are all nullable; @Keep preserves it through code
 * shrinking.
 */
package com.tmall.campus.nfc.api

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class UserParseCardResponse(
    val id: String?,
    val uuid: String?,
    val storeId: String?,
    val jumpUrl: String?,
    val direct: Boolean?
): Serializable
