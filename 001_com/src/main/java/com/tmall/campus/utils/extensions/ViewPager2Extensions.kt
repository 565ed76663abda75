package com.tmall.campus.utils.extensions

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

fun ViewPager2.getCurrentFragment(fragmentManager: FragmentManager): Fragment? {
    // FragmentStateAdapter tags each page "f" plus its item id, which is the position unless the
    // adapter overrides getItemId.
    val itemId = (adapter as? FragmentStateAdapter)?.getItemId(currentItem) ?: currentItem.toLong()
    return fragmentManager.findFragmentByTag("f$itemId")
}
