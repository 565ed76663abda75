/*
 * Defines the bottom navigation tabs. Each tab has a label, a fragment class, a fixed original
 * index and a mutable sortedIndex that holds its current position after other tabs are removed.
 * Because sortedIndex lives on the enum singletons, it is process-wide state:
 * MainTabLayout.rearrangeTabList rewrites it and resetSortedIndex restores it.
 */
package com.tmall.campus.and.main

import androidx.fragment.app.Fragment
import com.tmall.campus.community.community.ui.CommunityFragment
import com.tmall.campus.ecommerce.MallFragment
import com.tmall.campus.flower.FlowerFragment
import com.tmall.campus.home.R
import com.tmall.campus.home.main.ui.MainFragment
import com.tmall.campus.members.MembersFragment
import com.tmall.campus.profile.ui.ProfileFragment
import com.tmall.campus.ui.util.Resource

/**
 * 底部导航tab
 */
enum class MainTab(
    val index: Int,
    val tabName: String,
    val fragmentClass: Class<out Fragment>?,
    var sortedIndex: Int
) {

    /**
     * Labels are resolved once, when the enum class is first initialized.
     */
    HOME(0, Resource.getString(R.string.tab_main_page), MainFragment::class.java, 0),
    MEMBER(1, Resource.getString(R.string.tab_membership), MembersFragment::class.java, 1),
    MALL(2, Resource.getString(R.string.tab_mall), MallFragment::class.java, 2),
    COMMUNITY(3, Resource.getString(R.string.tab_community), CommunityFragment::class.java, 3),
    FLOWER(4, Resource.getString(R.string.tab_flower), FlowerFragment::class.java, 4),
    PROFILE(5, Resource.getString(R.string.tab_personal), ProfileFragment::class.java, 5);

    companion object {
        /**
         * Makes every sortedIndex equal to index again, undoing the -1 values and shifts applied
         * by an earlier rearrangement.
         */
        fun resetSortedIndex() {
            HOME.sortedIndex = 0
            MEMBER.sortedIndex = 1
            MALL.sortedIndex = 2
            COMMUNITY.sortedIndex = 3
            FLOWER.sortedIndex = 4
            PROFILE.sortedIndex = 5
        }
    }

}
