/*
 * Null info shows the error view with autoRefresh as its retry action; otherwise the code is
 * shown.
 */
package com.tmall.campus.members

import com.tmall.campus.members.code.MemberInfo

private suspend fun MembersFragment.processMemberInfo(memberInfo: MemberInfo?) {
    if (memberInfo == null) {
        showMemberCodeError {
            autoRefresh()
        }
        // Loading is hidden before the early return.
        hideLoading()
        return
    }
    showMemberCode(memberInfo)
}
