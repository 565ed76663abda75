/*
 * Parcelable download status of a post; progress is null unless given.
 */
package com.tmall.campus.ui.bean

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class DownloadInfo(
    val postId: String,
    val status: String,
    val progress: Int? = null
) : Parcelable
