/*
 * Carries paid-content details and downloadable file entries, both Java Serializable.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep
import java.io.Serializable

/**
 * @description:付费
 */
@Keep
data class PaidContent(
    var isPaid: String?,
    val paidCount: String?,
    val itemName: String?,
    val pointAmount: String?,
    val content: List<FileDownloadInfo>?
) : Serializable {

    /**
     * Kotlin names the isPaid property getter isPaid(), so this adds a getIsPaid() accessor.
     */
    fun getIsPaid(): String? = isPaid

    @Keep
    data class FileDownloadInfo(
        val url: String?,
        val size: String?
    ) : Serializable

}
