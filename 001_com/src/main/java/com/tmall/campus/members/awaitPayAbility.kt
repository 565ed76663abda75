/*
 * Suspends on the view model's getPayAbility and returns its possibly null result.
 */
package com.tmall.campus.members

import com.tmall.campus.members.quickpay.PayAbilityInfo

private suspend fun MembersFragment.awaitPayAbility(): PayAbilityInfo? {
    return viewModel.getPayAbility()
}
