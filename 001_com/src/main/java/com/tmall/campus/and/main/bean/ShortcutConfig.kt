/*
 * Carries the app's dynamic shortcut config: a nullable list of shortcut items.
 */
package com.tmall.campus.and.main.bean

import androidx.annotation.Keep

/**
 * App 动态快捷方式配置。
 */
@Keep
data class ShortcutConfig(
    val shortcuts: List<ShortcutItem>?
) {
    /**
     * One shortcut entry; enabled defaults to true when not given.
     */
    @Keep
    data class ShortcutItem(
        val id: String,
        val shortLabel: String,
        val longLabel: String?,
        val iconUrl: String?,
        val iconRes: String?,
        val targetPath: String,
        val enabled: Boolean = true
    )
}
