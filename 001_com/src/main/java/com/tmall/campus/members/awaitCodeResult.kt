/*
 * Suspends on the fragment view model's refresh(true) and returns the possibly null member info.
 */
package com.tmall.campus.members

import com.tmall.campus.members.code.MemberInfo

private suspend fun awaitCodeResult(fragment: MembersFragment): MemberInfo? {
    return fragment.viewModel.refresh(true)
}
