/*
 * Holds a resource's title and files together with mutable download state. It can be passed as a
 * Parcelable and updated in place as downloadStatus moves through the codes below.
 */
package com.tmall.campus.ui.widget.dialog.bean

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class DownloadResourceInfo(
    val title: String?,
    val fileList: List<FileInfo>?,
    var downloadStatus: Int = 0,
    var progress: Int = 0,
    var localFilePath: String? = null
) : Parcelable {
    /**
     * Codes for downloadStatus; a new instance starts at STATUS_NOT_DOWNLOADED because the default
     * is 0.
     */
    companion object {
        const val STATUS_NOT_DOWNLOADED = 0
        const val STATUS_WAITING = 1
        const val STATUS_DOWNLOADING = 2
        const val STATUS_PAUSED = 3
        const val STATUS_COMPLETED = 4
        const val STATUS_FAILED = 5
    }

    @Keep
    @Parcelize
    data class FileInfo(
        val fileId: String?,
        val fileName: String?,
        val fileSize: String?,
        val fileType: String?,
        val downloadUrl: String?
    ) : Parcelable

    fun isWaiting(): Boolean = downloadStatus == STATUS_WAITING

    fun isDownloading(): Boolean = downloadStatus == STATUS_DOWNLOADING

    fun isPaused(): Boolean = downloadStatus == STATUS_PAUSED

    fun isCompleted(): Boolean = downloadStatus == STATUS_COMPLETED

    fun isFailed(): Boolean = downloadStatus == STATUS_FAILED

    /**
     * Both conditions are needed: status must be 4 and localFilePath non-empty, so a completed
     * record with no path returns false.
     */
    fun canDelete(): Boolean = downloadStatus == STATUS_COMPLETED && !localFilePath.isNullOrEmpty()
}
