/*
 * Supplies ViewPager2 pages for the publish screen, one page per entry in tabList and in the
 * array's order. Each page is a new fragment built with the shared publishConfig, which may be
 * null.
 */
package com.tmall.campus.community.post.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.tmall.campus.community.post.PublishTitleTab
import com.tmall.campus.community.post.config.PublishConfig
import com.tmall.campus.community.post.ui.FindInspirationFragment
import com.tmall.campus.community.post.ui.PostUpdatesFragment

class PostFragmentAdapter(
    fragmentManager: FragmentManager, lifeCycle: Lifecycle,
    val tabList: Array<PublishTitleTab>, val publishConfig: PublishConfig? = null
) : FragmentStateAdapter(fragmentManager, lifeCycle) {

    override fun getItemCount() = tabList.size

    override fun createFragment(position: Int): Fragment {
        // The when must cover every PublishTitleTab value, so adding a tab value needs a new
        // branch here before the code compiles.
        return when (tabList[position]) {
            PublishTitleTab.POST_UPDATES -> PostUpdatesFragment.newInstance(publishConfig)
            PublishTitleTab.FIND_SENSE -> FindInspirationFragment.newInstance(publishConfig)
        }
    }
}
