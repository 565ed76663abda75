/*
 * Serves one ProfilePostFragment page per location to a ViewPager2. setData fills the location
 * list, and createFragment builds each page from its location and havanaId, handing it the two
 * listeners held at that moment. The lookup methods find pages that already exist in the
 * FragmentManager so they can be reloaded. Set the listeners before pages are created, because
 * each page keeps only the references copied into it at creation.
 */
package com.tmall.campus.profile.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.tmall.campus.profile.bean.ProfilePostInfo
import com.tmall.campus.profile.ui.profilepost.ProfilePostFragment

class ProfilePostFragmentAdapter(
    private val fragmentManager: FragmentManager,
    lifeCycle: Lifecycle,
    private val havanaId: String?
) : FragmentStateAdapter(fragmentManager, lifeCycle) {

    /**
     * The index in this list is the page position, and its size is the page count.
     */
    private val locationList = mutableListOf<ProfilePostInfo.ProfileLocationInfo>()

    private var onPostCountChangeListener: ProfilePostFragment.OnPostCountChangeListener? = null

    private var onDataUpdateListener: ProfilePostFragment.OnDataUpdateListener? = null

    /**
     * A null or empty list is ignored, so the current pages stay. Otherwise the list is replaced
     * and all pages are rebound.
     */
    fun setData(locationList: List<ProfilePostInfo.ProfileLocationInfo>?) {
        if (!locationList.isNullOrEmpty()) {
            this.locationList.clear()
            this.locationList.addAll(locationList)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = locationList.size

    override fun createFragment(position: Int): Fragment {
        val location = locationList[position]
        return ProfilePostFragment.newInstance(location, havanaId).apply {
            setOnPostCountChangeListener(onPostCountChangeListener)
            setOnDataUpdateListener(onDataUpdateListener)
        }
    }

    /**
     * getItemId is not overridden, so the item id equals the position and page 2 is tagged "f2".
     * Returns null if that page has not been created.
     */
    fun getFragmentAtPosition(position: Int): ProfilePostFragment? {
        // FragmentStateAdapter tags its fragments as "f" + item id
        val tag = "f$position"
        val fragment = fragmentManager.findFragmentByTag(tag)
        return if (fragment is ProfilePostFragment) {
            fragment
        } else {
            null
        }
    }

    fun refreshFragmentAtPosition(position: Int) {
        getFragmentAtPosition(position)?.resetAndRefresh()
    }

    fun setOnPostCountChangeListener(listener: ProfilePostFragment.OnPostCountChangeListener?) {
        onPostCountChangeListener = listener
    }

    fun setOnDataUpdateListener(listener: ProfilePostFragment.OnDataUpdateListener?) {
        onDataUpdateListener = listener
    }
}
