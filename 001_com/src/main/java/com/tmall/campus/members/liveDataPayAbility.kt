/*
 * Suspends on the view model's getPayAbility and ignores what it returns.
 */
package com.tmall.campus.members

private suspend fun MembersFragment.liveDataPayAbility() {
    viewModel.getPayAbility()
}
