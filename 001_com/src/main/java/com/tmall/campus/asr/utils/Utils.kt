/*
 * Joins the text of each sentence under flash_result in a recognition result's inner JSON into one
 * string.
 */
package com.tmall.campus.asr.utils

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.idst.nui.AsrResult

object Utils {
    /**
     * 从原始内部JSON中解析完整文本，并对格式进行转换
     */
    fun getFullText(asrResult: AsrResult?): String? {
        if (asrResult == null) return null
        val innerJson = asrResult.asrResult
        // No result gives null, while a result with empty inner JSON gives an empty string.
        if (innerJson == null || innerJson.isEmpty()) return ""
        var fullText = ""
        try {
            val innerJObject = JSON.parseObject(innerJson)
            val sentencesArray =
                innerJObject.getJSONObject("flash_result").getJSONArray("sentences")
            val sb = StringBuilder()
            for (i in 0 until sentencesArray.size) {
                val sentence: JSONObject = sentencesArray.getJSONObject(i)
                // 将全部句子拼起来，每个句子是返回结果中的text字段
                val curText = sentence.getString("text")
                if (curText != null && !curText.isEmpty()) {
                    sb.append(curText)
                    // The space goes only between entries, so sentences "a" and "b" become "a b".
                    if (i < sentencesArray.size - 1) {
                        sb.append(" ")
                    }
                }
            }
            fullText = sb.toString()
        } catch (exception: Exception) {
            return null
        }
        return fullText
    }
}
