/*
 * Supplies a ViewPager2 with one post fragment per location tab: setTabList fills tabList,
 * getItemCount reports its size, and createFragment picks a fragment class by the tab's tabType
 * and records it by position.
 */
package com.tmall.campus.community.community.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.tmall.campus.community.PostTabType
import com.tmall.campus.community.community.ui.AlumnusPostFragment
import com.tmall.campus.community.community.ui.FollowPostFragment
import com.tmall.campus.community.community.ui.LBSPostFragment
import com.tmall.campus.ui.bean.FindPartnerResourceCode.LocationInfo

class LBSPostFragmentAdapter(
    fragmentManager: FragmentManager,
    lifeCycle: Lifecycle
) : FragmentStateAdapter(fragmentManager, lifeCycle) {
    /**
     * The list that getItemCount and createFragment read, so its size is the page count.
     */
    val tabList = mutableListOf<LocationInfo>()
    val fragmentIndexMap = mutableMapOf<Int, Fragment>()

    fun setTabList(tabs: List<LocationInfo>) {
        tabList.clear()
        tabList.addAll(tabs)
    }

    override fun getItemCount(): Int {
        return tabList.size
    }

    override fun createFragment(position: Int): Fragment {
        // SAME_CAMPUS gets AlumnusPostFragment, FOLLOW_TAB gets FollowPostFragment, and any other
        // type falls through to LBSPostFragment.
        val fragment = when (tabList[position].tabType) {
            PostTabType.SAME_CAMPUS.type -> {
                AlumnusPostFragment.newInstance(tabList[position])
            }
            PostTabType.FOLLOW_TAB.type -> {
                // 关注tab
                FollowPostFragment.newInstance(tabList[position])
            }
            else -> {
                // 默认是lbs tab
                LBSPostFragment.newInstance(tabList[position])
            }
        }
        // Only the first fragment created for a position is stored, and a later one is returned
        // but not cached.
        if (!fragmentIndexMap.keys.contains(position)) {
            fragmentIndexMap.put(position, fragment)
        }
        return fragment
    }
}
