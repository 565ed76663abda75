/*
 * Holds one page rule: a pattern, optionally a regex, with its scene, flags and intercepted API
 * names.
 */
package com.tmall.campus.assistant.settings

import androidx.annotation.Keep

@Keep
data class PageInfo(
    val pattern: String?,
    val isRegex: Boolean?,
    val scene: String?,
    val showWindow: Boolean?,
    val perceptible: Boolean?,
    val interceptedApis: List<String>?,
    val description: String?, //描述
)
