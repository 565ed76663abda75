package com.tmall.campus.community.topic.detail

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.didi.drouter.api.DRouter
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.community.margin12
import com.tmall.campus.community.margin6
import com.tmall.campus.community.post.bean.TopicResourceCode
import com.tmall.campus.ui.widget.community.ICommunityProvider
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers

/** The community service, looked up through the router. */
internal object ProviderHolder {
    fun getProvider(): ICommunityProvider? = DRouter.build(ICommunityProvider::class.java).getService()
}

/** A vote tap on a contest post: signed-in users vote, others are sent to sign in. */
internal suspend fun VotePostFragment.voteClickTask(postId: String, voteId: String?, optionId: String?) {
    if (!UserCenter.isLogin()) {
        UserCenter.startLogin()
        return
    }
    viewModel.voteForPost(postId, voteId, optionId)
}

/** A like tap on a contest post; the card has already shown the new state. */
internal suspend fun VotePostFragment.likePostTask(postId: Long, isLiked: Boolean) {
    viewModel.praisePost(postId, isLiked)
}

/** The first page arrived (the view model has filled the list): the pull-to-refresh ends; a failure shows its message. */
internal fun VotePostFragment.postInfoResponseTask(response: BaseResponse<TopicResourceCode?>?) {
    stopRefresh()
    if (response != null && !response.isSuccessful) response.message?.let { ToastUtils.showToast(it) }
}

/** Buys the asked number of vote tickets with flowers, within what the contest still allows. */
internal class ExchangeClick(private val fragment: VotePostFragment) : (Int) -> Unit {
    override fun invoke(num: Int) {
        val argument = fragment.votePostArgument ?: return
        val left = (argument.pointPurchaseLimit ?: 0) - (argument.pointTicketBoughtNum ?: 0)
        if (num <= 0 || num > left) return
        val voteId = argument.voteId ?: return
        fragment.launch(Dispatchers.Main) { fragment.viewModel.purchaseTicket(num, voteId) }
    }
}

/** Buys vote tickets with flowers where the contest sets no purchase limit. */
internal class ZeroLimitExchangeClick(private val fragment: VotePostFragment) : (Int) -> Unit {
    override fun invoke(num: Int) {
        val voteId = fragment.votePostArgument?.voteId ?: return
        if (num <= 0) return
        fragment.launch(Dispatchers.Main) { fragment.viewModel.purchaseTicket(num, voteId) }
    }
}

/** Even gaps between the cards of the two-column contest grid. */
internal class VotePostItemOffsetDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val params = view.layoutParams as? StaggeredGridLayoutManager.LayoutParams ?: return
        if (params.isFullSpan) return
        outRect.set(margin6, margin6, margin6, margin6)
    }
}

/** Side margins for full-width rows (headers, the discussion tag) of the contest grid. */
internal class FullSpanMarginDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val params = view.layoutParams as? StaggeredGridLayoutManager.LayoutParams ?: return
        if (params.isFullSpan) outRect.set(margin12, 0, margin12, 0)
    }
}
