package com.tmall.campus.community.post.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.community.R
import com.tmall.campus.community.post.PostViewModel
import com.tmall.campus.community.post.adapter.PostFlowerRankAdapter
import com.tmall.campus.ui.base.BaseBottomDialog
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource

/**
 * Bottom sheet with the flower leaderboard of one post (point.leaderboard.get): the total and the
 * givers' ranks. Its send button closes the sheet and hands over to the caller's send action.
 */
class FlowerRankDialog : BaseBottomDialog() {

    companion object {
        private const val ARG_BIZ_TYPE = "biz_type"
        private const val ARG_BIZ_ID = "biz_id"

        fun newInstance(bizType: String, bizId: String, onSendFlower: (() -> Unit)? = null): FlowerRankDialog {
            return FlowerRankDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_BIZ_TYPE, bizType)
                    putString(ARG_BIZ_ID, bizId)
                }
                this.onSendFlower = onSendFlower
            }
        }
    }

    var onSendFlower: (() -> Unit)? = null

    private val viewModel by lazy { ViewModelProvider(this).get(PostViewModel::class.java) }
    private val adapter = PostFlowerRankAdapter()

    override fun getDialogLayoutId(): Int = R.layout.dialog_flower_rank

    override fun initData() {
        val bizId = arguments?.getString(ARG_BIZ_ID) ?: return
        val bizType = arguments?.getString(ARG_BIZ_TYPE) ?: return
        viewModel.loadSendFlowerRank(bizId, bizType)
    }

    override fun initView(view: View) {
        val rvRank = view.findViewById<RecyclerView>(R.id.rv_rank_list)
        val tvCount = view.findViewById<TextView>(R.id.tv_flower_count)
        rvRank.layoutManager = LinearLayoutManager(view.context)
        rvRank.adapter = adapter
        view.findViewById<View>(R.id.tv_send).setOnThrottleClickListener {
            dismissAllowingStateLoss()
            onSendFlower?.invoke()
        }
        viewModel.flowerBoardResult.observe(this) { board ->
            adapter.submitList(board?.rankList)
            tvCount.text = Resource.getString(R.string.post_detail_flower_board_count, board?.totalGivePoint ?: "0")
        }
    }
}
