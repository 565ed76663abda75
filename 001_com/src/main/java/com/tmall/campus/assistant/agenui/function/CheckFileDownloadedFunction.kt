package com.tmall.campus.assistant.agenui.function

import android.util.Log
import com.alibaba.fastjson.JSON
import com.amap.agenui.function.FunctionCallContext
import com.amap.agenui.function.FunctionConfig
import com.amap.agenui.function.FunctionResult
import com.amap.agenui.function.IFunction

/**
 * `checkFileDownloaded` —— AgenUI 按钮通过它探测本地是否已有对应文件。
 *
 * 入参（JSON 字符串）：
 * - `url`（必填）：URL，用于推断 `documentId`；
 * - `fileName`  ：可选，用于确定本地文件扩展名，优先级高于 url 推断；
 * - `mimeType`  ：可选，供 [URLUtil.guessFileName] 兜底推断；
 * - `downloaded`   ：可选，文件存在时返回的字符串；
 * - `undownloaded` ：可选，文件不存在时返回的字符串。
 *
 * 返回值：
 * - `downloaded` / `undownloaded` 至少一个非空 → 返回命中的那个字符串；
 * - 两者都未给 → 兜底返回 Boolean（文件存在与否）。
 *
 * 路径约定见 [AgenFileStore]。
 */
class CheckFileDownloadedFunction : IFunction {

    override fun execute(context: FunctionCallContext?, jsonString: String?): FunctionResult = try {
        val obj = jsonString?.let(JSON::parseObject)
        val url = obj?.getString("url")
        if (url.isNullOrEmpty()) {
            FunctionResult.createError("Missing required parameter: url")
        } else {
            val exists = AgenFileStore.isCached(AgenFileStore.resolveFileName(obj, url))
            val downloadedId = obj?.getString("downloaded")
            val undownloadedId = obj?.getString("undownloaded")

            // downloaded / undownloaded 至少有一个非空 → 返回命中的字符串。
            val ltbResult: Any? = if (!downloadedId.isNullOrEmpty() || !undownloadedId.isNullOrEmpty()) {
                if (exists) downloadedId else undownloadedId
            } else {
                // 兜底：两个参数都没给 → 返回文件是否存在(Boolean)。
                exists
            }
            FunctionResult.createSuccess(ltbResult)
        }
    } catch (e: Exception) {
        FunctionResult.createError(Log.getStackTraceString(e))
    }

    override fun getConfig(): FunctionConfig = FunctionConfig("checkFileDownloaded")
}
