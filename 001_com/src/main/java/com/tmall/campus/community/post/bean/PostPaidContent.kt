/*
 * Describes paid post content: item name, point price as text, and files with url and size.
 */
package com.tmall.campus.community.post.bean

import androidx.annotation.Keep

@Keep
data class PostPaidContent(
    val itemName: String?,
    val pointAmount: String?,
    val content: MutableList<FileContent>?
) {
    @Keep
    data class FileContent(var url: String?, val size: Long?)
}
