/*
 * Hides the error container and bind guide, and shows the code container.
 */
package com.tmall.campus.members

import com.tmall.campus.members.code.MemberInfo
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible

private suspend fun MembersFragment.finishMemberCode(memberInfo: MemberInfo) {
    errorContainer.gone()
    codeContainer.visible()
    tbBindGuideView.gone()
    // Then refreshes with the activity picture, hides loading, and calls the brightness and
    // screenshot helpers.
    showRefreshUI(memberInfo.activityPic, true)
    hideLoading()
    updateScreenBrightness()
    forbiddenScreenshot()
}
