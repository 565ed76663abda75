/*
 * ViewPager2 page adapter with one page per location entry: SAME_CAMPUS tabs get an
 * AlumnusTopicDetailFragment and all others a TopicDetailPostFragment, each given the topicId.
 * Item ids pack a data version above the position. Replacing the list with a different one
 * therefore invalidates every old id, and FragmentStateAdapter builds new pages instead of reusing
 * the old ones.
 */
package com.tmall.campus.community.topic.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.tmall.campus.community.PostTabType
import com.tmall.campus.community.topic.detail.AlumnusTopicDetailFragment
import com.tmall.campus.community.topic.detail.TopicDetailPostFragment
import com.tmall.campus.ui.bean.FindPartnerResourceCode

class TopicDetailFragmentAdapter(
    fragmentManager: FragmentManager,
    lifeCycle: Lifecycle,
    private val topicId: String?,
) :
    FragmentStateAdapter(fragmentManager, lifeCycle) {
    private val locationList: MutableList<FindPartnerResourceCode.LocationInfo> = ArrayList()
    private var dataVersion = 0L
    fun setData(
        locationList: List<FindPartnerResourceCode.LocationInfo>?,
    ) {
        // Null or empty input is ignored and the current pages stay; an equal list keeps the
        // version, so existing fragments keep their ids across the refresh.
        if (!locationList.isNullOrEmpty()) {
            // A changed list gets new item ids, so its pages are created again.
            if (locationList != this.locationList) dataVersion++
            this.locationList.clear()
            this.locationList.addAll(locationList)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return locationList.size
    }

    override fun getItemId(position: Int): Long {
        // Example: version 2 and position 1 give 8589934593, which is 2 × 2^32 + 1.
        return (dataVersion shl 32) or position.toLong()
    }

    override fun containsItem(itemId: Long): Boolean {
        // An id is kept only if its version is current and its low 32 bits still index a valid
        // position.
        return (itemId ushr 32) == dataVersion && (itemId and 0xFFFFFFFFL) < locationList.size
    }

    override fun createFragment(position: Int): Fragment {
        val locationInfo = locationList[position]
        return if (locationInfo.tabType == PostTabType.SAME_CAMPUS.type) {
            AlumnusTopicDetailFragment.newInstance(locationInfo, topicId)
        } else {
            TopicDetailPostFragment.newInstance(locationInfo, topicId)
        }
    }
}
