/*
 * Calls startWork on the view pager's current fragment only when it is a BaseFragment; a null or
 * other fragment is ignored.
 */
package com.tmall.campus.community.topic.detail

import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.utils.extensions.getCurrentFragment

private fun VoteTopicDetailActivity.startCurrentFragmentWork() {
    viewPager.getCurrentFragment(supportFragmentManager)?.let { fragment ->
        if (fragment is BaseFragment) fragment.startWork()
    }
}
