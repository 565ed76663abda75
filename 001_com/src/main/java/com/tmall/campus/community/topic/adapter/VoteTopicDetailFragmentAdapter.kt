/*
 * Supplies ViewPager2 pages from a list of VotePostArgument, one fragment per entry. setData
 * replaces the list and refreshes everything. createFragment then picks a rank, contestant or
 * default vote post fragment based on the entry's tab value.
 */
package com.tmall.campus.community.topic.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.tmall.campus.community.topic.bean.VotePostArgument
import com.tmall.campus.community.topic.detail.ContestantPostFragment
import com.tmall.campus.community.topic.detail.VotePostFragment
import com.tmall.campus.community.topic.detail.VoteTopicRankFragment

class VoteTopicDetailFragmentAdapter(
    fragmentManager: FragmentManager,
    lifeCycle: Lifecycle,
    private val topicId: String?
) :
    FragmentStateAdapter(fragmentManager, lifeCycle) {

    private val votePostList = mutableListOf<VotePostArgument>()

    fun setData(votePostList: List<VotePostArgument>?) {
        // Null or empty input is ignored, so the existing pages stay in place.
        if (votePostList.isNullOrEmpty()) return
        this.votePostList.clear()
        this.votePostList.addAll(votePostList)
        notifyDataSetChanged()
    }

    override fun getItemCount() = votePostList.size

    override fun createFragment(position: Int): Fragment {
        val votePostArgument = votePostList[position]
        // A missing actParas or an unknown tab falls back to VotePostFragment. The rank page
        // receives only the topic id.
        return when(votePostArgument.actParas?.tab){
            "RANK" -> VoteTopicRankFragment.newInstance(topicId)
            "VOTE" -> ContestantPostFragment.newInstance(votePostArgument)
            else -> VotePostFragment.newInstance(votePostArgument)
        }
    }
}
