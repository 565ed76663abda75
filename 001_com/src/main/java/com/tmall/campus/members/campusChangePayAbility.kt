/*
 * Suspends on the view model's getPayAbility and discards the returned value.
 */
package com.tmall.campus.members

private suspend fun MembersFragment.campusChangePayAbility() {
    viewModel.getPayAbility()
}
