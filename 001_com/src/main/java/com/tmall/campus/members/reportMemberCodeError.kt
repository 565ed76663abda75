/*
 * Shows the member code error with autoRefresh as its callback, without hiding loading.
 */
package com.tmall.campus.members

private suspend fun MembersFragment.reportMemberCodeError() {
    showMemberCodeError {
        autoRefresh()
    }
}
