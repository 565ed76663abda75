/*
 * Supplies the three pages of a ViewPager2 note detail screen: position 0 shows
 * SmartNoteFragment, 1 shows TranscriptFragment and 2 shows ChapterFragment, with
 * FragmentStateAdapter keeping each page's state across recreation.
 */
package com.tmall.campus.ainote.detail

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class NoteDetailPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    companion object {}

    override fun getItemCount(): Int {
        // The pager asks only for positions below this count, so creating pages depends on exactly
        // these three indices.
        return 3
    }

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> SmartNoteFragment()
            1 -> TranscriptFragment()
            2 -> ChapterFragment()
            else -> {
                // Any position outside 0..2 gets a PlaceholderFragment.
                PlaceholderFragment()
            }
        }
    }
}
