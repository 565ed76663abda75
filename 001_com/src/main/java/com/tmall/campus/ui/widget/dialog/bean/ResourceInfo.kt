/*
 * Describes one file with the same fields as DownloadResourceInfo.FileInfo except downloadUrl.
 */
package com.tmall.campus.ui.widget.dialog.bean

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class ResourceInfo(
    val fileId: String?,
    val fileName: String?,
    val fileSize: String?,
    val fileType: String?
) : Parcelable
