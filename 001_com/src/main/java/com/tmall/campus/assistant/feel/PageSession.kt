/*
 * Describes one page session by id and page name, with optional string parameters and the latest
 * event seen.
 */
package com.tmall.campus.assistant.feel

import androidx.annotation.Keep

@Keep
data class PageSession(
    val id: String,
    val pageName: String,
    val params: Map<String, String>? = null,
    // 最近的页面事件
    val latestEvent: PageEvent? = null,
)
