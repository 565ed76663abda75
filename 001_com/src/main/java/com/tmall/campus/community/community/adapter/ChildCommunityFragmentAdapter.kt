/*
 * Feeds ViewPager2 one ChildCommunityFragment per category, each created from that category's id.
 * setData replaces the list and triggers a full refresh. getItemId and containsItem key pages by
 * category id, so the state adapter can tell which existing fragments still match the current
 * list.
 */
package com.tmall.campus.community.community.adapter

import android.util.Log

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.tmall.campus.community.community.ui.ChildCommunityFragment
import com.tmall.campus.ui.bean.FindPartnerResourceCode

class ChildCommunityFragmentAdapter(
    fragmentManager: FragmentManager,
    lifeCycle: Lifecycle
) :
    FragmentStateAdapter(fragmentManager, lifeCycle) {

    private val logTag = "ChildCommunityFragmentA"

    /**
     * This list is the only page source; positions index into it, and its size is the item count.
     */
    private val categories = mutableListOf<FindPartnerResourceCode.CategoryInfo>()
    override fun createFragment(position: Int): Fragment {
        Log.d(logTag, "createFragment: $position")
        return ChildCommunityFragment.factory.newInstance(
            categories[position].id
        )
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    // Pages are keyed by category id, so a replaced list does not keep old categories' pages.
    override fun getItemId(position: Int): Long {
        // A null id falls back to the position, so a category at index 2 with no id gets item id
        // 2.
        return (categories[position].id ?: position).toLong()
    }

    override fun containsItem(itemId: Long): Boolean {
        // Linear scan of the current positions; a false result lets the adapter discard that
        // fragment and its saved state.
        return categories.indices.any { getItemId(it) == itemId }
    }

    fun setData(categoryList: List<FindPartnerResourceCode.CategoryInfo>?) {
        // A null or empty list is ignored, so the previous categories stay on screen.
        if (categoryList.isNullOrEmpty()) return
        categories.run {
            clear()
            addAll(categoryList)
        }
        // Every position may have changed, so all pages are rebound.
        notifyDataSetChanged()
    }
}
