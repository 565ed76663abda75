/*
 * Holds one custom prompt result, filled by fastjson from the keys Name, Result and Truncated;
 * name tells what kind of content result holds, and truncated tells whether it was fully or only
 * partly parsed.
 */
package com.tmall.campus.ainote.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class CustomPromptItem (
    /**
     * 结果类型
     */
    @JSONField(name = "Name")
    val name: String?,

    /**
     * 结果内容
     * text-summary返回摘要，title-summary返回标题、mind-note返回思维导图
     */
    @JSONField(name = "Result")
    val result: String?,

    /**
     * 内容是否截断
     * false表示完全解析
     * true表示截断解析
     */
    @JSONField(name = "Truncated")
    val truncated: Boolean?
) {
    /**
     * These are the name values listed above, one for each kind of result.
     */
    companion object {
        const val TEXT_SUMMARY = "text-summary"
        const val TITLE_SUMMARY = "title-summary"
        const val MIND_NOTE = "mind-note"
    }
}
