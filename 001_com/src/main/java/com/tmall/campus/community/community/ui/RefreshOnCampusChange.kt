/*
 * Suspending hook that reloads the post fragment by calling refresh(true).
 */
package com.tmall.campus.community.community.ui

// 切换校园后刷新数据
internal suspend fun refreshOnCampusChange(fragment: LBSPostFragment) {
    fragment.refresh(true)
}
