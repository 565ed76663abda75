/*
 * Holds one media file's path and MIME type, both nullable, plus a mutable index that defaults to
 * 0. @Keep stops code shrinking from stripping or renaming the class.
 */
package com.tmall.campus.photoselector

import androidx.annotation.Keep

@Keep
data class MediaFile(
        val filePath: String?,
        val mimeType: String?,
        var index: Int = 0
)
