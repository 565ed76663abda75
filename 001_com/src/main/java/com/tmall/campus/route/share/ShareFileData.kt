/*
 * Describes a file to share and checks that all three fields are non-empty.
 */
package com.tmall.campus.route.share

import androidx.annotation.Keep
import java.io.Serializable

/**
 * 分享文件数据
 */
@Keep
data class ShareFileData(
    var source:String?,
    val fileName:String?,
    val fileType:String?,
) : Serializable {

    fun isValid(): Boolean {
        // source is a var, so the result can change after construction.
        return !source.isNullOrEmpty() && !fileName.isNullOrEmpty() && !fileType.isNullOrEmpty()
    }
}
