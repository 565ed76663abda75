/*
 * Feeds ViewPager2 from a replaceable tab snapshot. The page count, the fragment for each position
 * and the stable item ids all read the current snapshot, so swapping it changes what the pager
 * sees the next time it queries.
 */
package com.tmall.campus.community.community.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.tmall.campus.community.CommunityUtils
import com.tmall.campus.community.community.ui.AlumnusPostFragment
import com.tmall.campus.community.community.ui.CommunityWebFragment
import com.tmall.campus.community.community.ui.DiscoverFragment
import com.tmall.campus.community.community.ui.FollowPostFragment
import com.tmall.campus.community.topic.detail.TopicDetailTabFragment

class CommunityHomeFragmentAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    initialSnapshot: CommunityUtils.HomeTabSnapshot,
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    var snapshot: CommunityUtils.HomeTabSnapshot = initialSnapshot
        private set

    /**
     * Replaces the snapshot without notifying the adapter, so the pager only reflects the change
     * once something makes it query again.
     */
    fun submitSnapshotSilently(next: CommunityUtils.HomeTabSnapshot) {
        snapshot = next
    }

    override fun getItemCount(): Int {
        return snapshot.tabs.size
    }

    /**
     * Key checks come before type checks: a FOLLOW tab typed URL still gets FollowPostFragment.
     * Out-of-range positions and unknown types fall back to DiscoverFragment.
     */
    override fun createFragment(position: Int): Fragment {
        val tab = snapshot.tabs.getOrNull(position)
        if (tab == null) {
            return DiscoverFragment.newInstance()
        }
        return when {
            tab.key == "FOLLOW" -> FollowPostFragment.newInstance(tab)
            tab.key == "SAME_CAMPUS" -> AlumnusPostFragment.newInstance(tab)
            tab.type == "DISCOVERY" -> DiscoverFragment.newInstance()
            tab.type == "URL" -> CommunityWebFragment.newInstance(tab.url, tab.name, tab.key)
            tab.type == "TOPIC_DETAIL" -> TopicDetailTabFragment.newInstance(
                tab.parseTopicId(),
                tab.name,
                tab.key,
            )
            else -> DiscoverFragment.newInstance()
        }
    }

    override fun getItemId(position: Int): Long {
        // Positions past itemIds return -1.
        return snapshot.itemIds.getOrNull(position) ?: -1L
    }

    override fun containsItem(itemId: Long): Boolean {
        return snapshot.idSet.contains(itemId)
    }
}
