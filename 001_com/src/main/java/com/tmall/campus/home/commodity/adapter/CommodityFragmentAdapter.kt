/*
 * Supplies the ViewPager2 pages, one CommodityFragment per feed channel, built from that channel's
 * channelType. setTabList replaces the channel list, clears the position-to-fragment map and bumps
 * a generation counter. getItemId packs that generation into the high 32 bits and the position
 * into the low bits, so containsItem rejects ids from an earlier list and old pages are dropped
 * after each reset. createFragment records every page it builds so getFragmentByIndex can look it
 * up later.
 */
package com.tmall.campus.home.commodity.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.tmall.campus.home.commodity.ui.CommodityFragment
import com.tmall.campus.home.main.bean.FeedsChannelResourceCode

class CommodityFragmentAdapter(fragmentManager: FragmentManager, lifeCycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifeCycle) {
    private val tabList = arrayListOf<FeedsChannelResourceCode.FeedsChannel>()

    private val fragmentIndexMap = LinkedHashMap<Int, Fragment>()

    private var tabListGeneration = 0L

    fun setTabList(tabs: List<FeedsChannelResourceCode.FeedsChannel>?) {
        tabList.clear()
        fragmentIndexMap.clear()
        if(!tabs.isNullOrEmpty()) {
            tabList.addAll(tabs)
        }
        tabListGeneration++
        notifyDataSetChanged()
    }

    fun getFragmentByIndex(position: Int): Fragment? {
        return try {
            fragmentIndexMap[position]
        } catch (e: Exception) {
            null
        }
    }

    override fun getItemCount(): Int {
        return tabList.size
    }

    override fun getItemId(position: Int): Long {
        // For example, generation 2 and position 3 give (2 shl 32) or 3 = 8589934595.
        return (tabListGeneration shl 32) or position.toLong()
    }

    override fun containsItem(itemId: Long): Boolean {
        // The id is kept only if its high bits match the current generation and its low 32 bits
        // are a position below the current list size.
        return (itemId ushr 32) == tabListGeneration && (itemId and 0xFFFFFFFFL) < tabList.size
    }

    override fun createFragment(position: Int): Fragment {
        val fragment = CommodityFragment.newInstance(tabList[position].channelType)
        // The latest fragment created for a position is kept, so a re-created page replaces the
        // earlier one in the map.
        fragmentIndexMap[position] = fragment
        return fragment
    }
}
