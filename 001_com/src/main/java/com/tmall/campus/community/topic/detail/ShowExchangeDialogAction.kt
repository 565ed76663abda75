/*
 * Chooses, when invoked as a no-argument function, what happens for the vote post's point
 * exchange, using the limit and bought count in the fragment's votePostArgument. It shows
 * ExchangeVoteDialog with a zero-limit or normal click handler, or a toast when no exchanges
 * remain.
 */
package com.tmall.campus.community.topic.detail

import androidx.fragment.app.FragmentActivity
import com.tmall.campus.community.R
import com.tmall.campus.community.topic.bean.VotePostArgument
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.ToastUtils

internal class ShowExchangeDialogAction(
    private val votePostFragment: VotePostFragment,
    private val activity: FragmentActivity,
) : () -> Unit {
    override fun invoke() {
        // A null limit shows nothing at all.
        if (votePostFragment.votePostArgument?.pointPurchaseLimit == null) {
            return
        }
        // A limit of 0 is checked before the subtraction below, which would otherwise give 0 minus
        // bought ≤ 0 and show the toast.
        if (votePostFragment.votePostArgument?.pointPurchaseLimit == 0) {
            ExchangeVoteDialog.newInstance(
                votePostFragment.votePostArgument?.pointPurchaseLimit,
                votePostFragment.votePostArgument?.pointTicketBoughtNum
            )?.apply {
                onExchangeClick = ZeroLimitExchangeClick(votePostFragment)
                // When newInstance returns null, nothing is shown.
                show(this@ShowExchangeDialogAction.activity.supportFragmentManager, null)
            }
        } else if ((votePostFragment.votePostArgument?.pointPurchaseLimit
                ?: 0) - (votePostFragment.votePostArgument?.pointTicketBoughtNum ?: 0) <= 0
        ) {
            ToastUtils.showToast(Resource.getString(R.string.exchange_times_limit))
        } else {
            ExchangeVoteDialog.newInstance(
                votePostFragment.votePostArgument?.pointPurchaseLimit,
                votePostFragment.votePostArgument?.pointTicketBoughtNum
            )?.apply {
                onExchangeClick = ExchangeClick(votePostFragment)
                show(this@ShowExchangeDialogAction.activity.supportFragmentManager, null)
            }
        }
    }
}
