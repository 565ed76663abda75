/*
 * Supplies the pages of a ViewPager2 from a list of community tab descriptions, building one
 * fragment per tab according to its tab type. setData replaces the whole list and triggers a full
 * refresh, while getTabInfo lets the host read a tab by position without risking an exception. The
 * shared CommunityTaskHelper object decides which single page, if any, also receives the browse
 * task id and time when its fragment is created.
 */
package com.tmall.campus.community.community.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.tmall.campus.community.community.bean.CommunityTabResourceCode.CommunityTabInfo
import com.tmall.campus.community.community.ui.CommunityWebFragment
import com.tmall.campus.community.community.ui.PartnerSquareFragment
import com.tmall.campus.community.topic.detail.TopicDetailTabFragment
import com.tmall.campus.community.topic.hot.HotTopicFragment

class CommunityFragmentAdapter(
    fragmentManager: FragmentManager,
    lifeCycle: Lifecycle
) : FragmentStateAdapter(fragmentManager, lifeCycle) {

    /**
     * Owned by the adapter and replaced only through setData; its size is the page count.
     */
    private val data = mutableListOf<CommunityTabInfo>()

    fun setData(categoryList: List<CommunityTabInfo>?): Boolean {
        // A null or empty list is ignored and reported with false, so the previous tabs stay on
        // screen instead of the pager being emptied.
        if (!categoryList.isNullOrEmpty()) {
            data.clear()
            data.addAll(categoryList)
            notifyDataSetChanged()
            return true
        }
        return false
    }

    /**
     * Returns null for a position outside the list, for example -1 or size, instead of throwing.
     */
    fun getTabInfo(position: Int): CommunityTabInfo? = data.getOrNull(position)

    override fun getItemCount(): Int {
        return data.size
    }

    override fun createFragment(position: Int): Fragment {
        val bean = data[position]
        return when (bean.tabType) {
            "HOT_TOPIC" -> {
                // targetIndex starts at -1, which matches no page, so task arguments are passed
                // only after a caller has set it. The same rule applies in every branch below, and
                // the task fields are read at the moment the fragment is built.
                if (position == CommunityTaskHelper.targetIndex) {
                    HotTopicFragment.newInstance(
                        bean.tabName,
                        bean.tabKey,
                        CommunityTaskHelper.browseTaskId,
                        CommunityTaskHelper.browseTaskTime
                    )
                } else {
                    HotTopicFragment.newInstance(
                        bean.tabName,
                        bean.tabKey,
                    )
                }
            }
            "PARTNER_SQUARE" -> {
                if (position == CommunityTaskHelper.targetIndex) {
                    PartnerSquareFragment.newInstance(
                        bean.tabName,
                        bean.tabKey,
                        CommunityTaskHelper.browseTaskId,
                        CommunityTaskHelper.browseTaskTime
                    )
                } else {
                    PartnerSquareFragment.newInstance(
                        bean.tabName,
                        bean.tabKey
                    )
                }
            }
            "TOPIC_DETAIL" -> {
                if (position == CommunityTaskHelper.targetIndex) {
                    // TOPIC_DETAIL and WEB pages take their topic id or link from the optional
                    // extra, and that value is null when extra is absent.
                    TopicDetailTabFragment.newInstance(bean.extra?.topicId, bean.tabName, bean.tabKey, CommunityTaskHelper.browseTaskId, CommunityTaskHelper.browseTaskTime)
                } else {
                    TopicDetailTabFragment.newInstance(bean.extra?.topicId, bean.tabName, bean.tabKey)
                }
            }
            "WEB" -> {
                if (position == CommunityTaskHelper.targetIndex) {
                    CommunityWebFragment.newInstance(bean.extra?.linkUrl, bean.tabName, bean.tabKey, CommunityTaskHelper.browseTaskId, CommunityTaskHelper.browseTaskTime)
                } else {
                    CommunityWebFragment.newInstance(bean.extra?.linkUrl, bean.tabName, bean.tabKey)
                }
            }
            else -> {
                // An unknown tabType gets a blank Fragment, so the pager still has a page for that
                // position.
                Fragment()
            }
        }
    }
}
