/*
 * Enumerates post types, each with a tab index, a tab title and the fragment class that hosts it.
 * The companion gathers the distinct fragment classes.
 */
package com.tmall.campus.community.post

import androidx.fragment.app.Fragment

import com.tmall.campus.community.R
import com.tmall.campus.community.post.ui.CustomPostFragment
import com.tmall.campus.community.post.ui.SystemPostFragment

import lib.campus.common.ui.util.ResourceUtils

enum class PostType(val index: Int, val tabName: String, val fragmentClass: Class<out Fragment>) {
    /**
     * Tab names are read from string resources when the enum class is first initialized.
     */
    CUSTOM_POST (0, ResourceUtils.getString(R.string.title_post_serious), CustomPostFragment::class.java),
    SYSTEM_POST (1, ResourceUtils.getString(R.string.title_post_follow_fate), SystemPostFragment::class.java),
    
    /**
     * AI_POST has an empty tab name and reuses CustomPostFragment, which switches to its AI view
     * itself.
     */
    AI_POST (2, "", CustomPostFragment::class.java);

    companion object {
        /**
         * Converting to a Set removes duplicates. Three constants therefore yield two classes:
         * CustomPostFragment and SystemPostFragment.
         */
        fun getFragmentClasses(): Set<Class<out Fragment>> {
            val list = mutableListOf<Class<out Fragment>>()
            values().forEach { list.add(it.fragmentClass) }
            return list.toSet()
        }
    }
}
