package com.tmall.campus.assistant.agenui.function

import android.webkit.URLUtil
import com.alibaba.fastjson.JSONObject
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.MD5Utils
import java.io.File

/**
 * AgenUI 文件本地存储的路径约定。
 *
 * 口径：`/sdcard/Android/data/<包名>/files/A2UIFiles/<documentId>`，复用 `AppInfo.application`
 * 的外部文件目录而非硬编码。
 */
object AgenFileStore {

    /** 相对 `Android/data/<包名>/files` 根目录的相对路径。 */
    fun relativePath(fileName: String): String = "A2UIFiles/$fileName"

    /**
     * 解析 `documentId`：
     * 1. 扩展名优先取自 JSON 参数中显式指定的 `fileName`（非空白）；
     * 2. 否则用系统 [URLUtil.guessFileName] 根据 url 与 `mimeType` 推断；
     * 3. 文件名为 MD5(url) 拼接扩展名，推断不出扩展名时仅保留 MD5。
     */
    fun resolveFileName(obj: JSONObject?, url: String): String {
        val specified = obj?.getString("fileName")?.takeIf { it.isNotBlank() }
        val baseName = specified
            ?: URLUtil.guessFileName(url, null, obj?.getString("mimeType"))
        val ext = baseName.substringAfterLast('.', "")
        val md5 = MD5Utils.md5(url)
        return if (ext.isNotEmpty()) "$md5.$ext" else md5
    }

    /** 本地文件句柄。 */
    fun targetFile(fileName: String): File =
        File(AppInfo.application.getExternalFilesDir(null), relativePath(fileName))

    /** 文件是否已存在且非空。 */
    fun isCached(fileName: String): Boolean = targetFile(fileName).let { it.exists() && it.length() > 0 }
}
