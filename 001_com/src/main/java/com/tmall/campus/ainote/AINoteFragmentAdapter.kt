/*
 * Gives ViewPager2 three note-list pages, all, mine and favourites, in the same index order as
 * titles. Each page gets the course held when it is created, so updateCourse only changes
 * fragments created after the call.
 */
package com.tmall.campus.ainote

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class AINoteFragmentAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    private var course: String? = null

    private val types = listOf(AINoteListFragment.Type.ALL, AINoteListFragment.Type.MINE, AINoteListFragment.Type.FAV)

    val titles = listOf("全部笔记", "我的笔记", "笔记收藏")

    fun updateCourse(course: String?) {
        this.course = course
    }

    override fun getItemCount() = types.size

    override fun createFragment(position: Int): Fragment {
        return AINoteListFragment.newInstance(types[position], course)
    }
}
