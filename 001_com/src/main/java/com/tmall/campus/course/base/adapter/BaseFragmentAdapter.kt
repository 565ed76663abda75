/*
 * Feeds a pager a list of fragments and an optional list of tab titles that share positions.
 * getCount follows the fragment list, so a title list shorter than it throws on lookup.
 */
package com.tmall.campus.course.base.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class BaseFragmentAdapter(fm: FragmentManager, var fragmentsList: List<Fragment>, var mTitles: List<String>?) :
    FragmentPagerAdapter(fm) {
    fun setList(fragmentsList: List<Fragment>?, titles: List<String>?) {
        // If either list is null, both stay unchanged and no refresh happens.
        if (fragmentsList != null && titles != null) {
            this.fragmentsList = fragmentsList
            mTitles = titles
            notifyDataSetChanged()
        }
    }

    override fun getItem(position: Int): Fragment {
        return fragmentsList.get(position)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return if (mTitles != null) mTitles!![position] else null
    }

    override fun getCount(): Int {
        return fragmentsList.size
    }

    override fun getItemPosition(`object`: Any): Int {
        return super.getItemPosition(`object`)
    }
}
