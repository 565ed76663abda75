package com.tmall.campus.utils.extensions

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2

fun ViewPager2.getCurrentFragment(fragmentManager: FragmentManager): Fragment? {
    // This relies on the FragmentStateAdapter tag "f" plus item id, which equals the position only
    // when default item ids are used.
    return fragmentManager.findFragmentByTag("f$currentItem")
}
