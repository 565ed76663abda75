/*
 * Supplies the ViewPager2 pages for the main tabs: one page per MainTab entry, each built from the
 * tab's fragmentClass, either directly or inside a LazyFragment when isLazy is set.
 */
package com.tmall.campus.and.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * 主页tab适配器
 */
class FragmentAdapter(
    fragmentManager: FragmentManager,
    lifeCycle: Lifecycle,
    private val tabList: Array<MainTab>,
    private val isLazy: Boolean = false
) : FragmentStateAdapter(fragmentManager, lifeCycle) {

    override fun getItemCount(): Int = tabList.size

    /**
     * Tabs without a fragment class get an empty Fragment, so the page count still matches
     * tabList.
     */
    override fun createFragment(position: Int): Fragment {
        val mainTab = tabList[position]
        return if (mainTab.fragmentClass == null) {
             Fragment()
        } else if (isLazy){
             // The LazyFragment only holds the class here and creates the real page when it
             // resumes.
             LazyFragment.newInstance(mainTab.fragmentClass);
        }else{
             // Creates the fragment reflectively, so the class needs a public no-argument
             // constructor.
             mainTab.fragmentClass.newInstance()
        }
    }

}
