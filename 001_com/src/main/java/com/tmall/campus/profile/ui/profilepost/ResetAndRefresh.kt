/*
 * Resets the view model and then refreshes with true.
 */
package com.tmall.campus.profile.ui.profilepost

/**
 * 重置并刷新数据
 */
@JvmSynthetic
internal suspend fun ProfilePostFragment.resetAndRefresh() {
    profilePostViewModel.reset()
    refresh(true)
}
