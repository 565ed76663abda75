/*
 * Shows vote post results in search mode. newInstance stores the argument in a Bundle under
 * ARG_PARAMS, and initData reads it back into votePostArgument. startWork then loads the first
 * page on the main dispatcher, using the SEARCH type and the keyword from the argument's actParas.
 */
package com.tmall.campus.community.topic.detail

import android.os.Bundle
import com.tmall.campus.community.topic.bean.VotePostArgument
import com.tmall.campus.community.topic.bean.VotePostType
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers

class SearchVotePostFragment : VotePostFragment() {

    companion object {
        const val ARG_PARAMS = "arg_post_params"

        fun newInstance(args: VotePostArgument): SearchVotePostFragment {
            val fragment = SearchVotePostFragment()
            val bundle = Bundle()
            bundle.putParcelable(ARG_PARAMS, args)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initData() {
        val bundle = arguments
        votePostArgument = bundle?.getParcelable(ARG_PARAMS)
    }

    override val postType: VotePostType
        get() = VotePostType.SEARCH

    override fun startWork() {
        refresh()
    }

    private fun refresh() {
        launch(Dispatchers.Main) {
            // A null argument or keyword is passed to loadFirstPage unchanged.
            viewModel.loadFirstPage(votePostArgument, postType, votePostArgument?.actParas?.keyword)
        }
    }
}
