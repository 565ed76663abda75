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

    fun setData(categoryList: List<FindPartnerResourceCode.CategoryInfo>?) {
        if (categoryList.isNullOrEmpty()) return
        categories.run {
            clear()
            addAll(categoryList)
        }
        notifyDataSetChanged()
    }
}
