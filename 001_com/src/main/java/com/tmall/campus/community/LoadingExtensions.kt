/*
 * Extensions on fragments and activities that show the community refresh PAG animation through the
 * base classes' showLoading, with a shared size and text colour, and hide it again through
 * hideLoading.
 */
package com.tmall.campus.community

import com.tmall.campus.ui.R
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers

fun BaseFragment.showCommunityLoading() {
    // The work runs on the main dispatcher, so callers on any thread can use it; the dp_30 and
    // dp_60 dimensions are truncated to whole numbers for the animation's width and height.
    launch(Dispatchers.Main) {
        val width = Resource.getDimens(R.dimen.dp_30).toInt()
        val height = Resource.getDimens(R.dimen.dp_60).toInt()
        showLoading(
            pagPath = "assets://pag/community_refresh.pag",
            textColor = R.color.color_FF2842,
            pagWidth = width,
            pagHeight = height
        )
    }
}

/**
 * This matches the fragment variant except that bgColor is forwarded; a null value passes to
 * showLoading as it is.
 */
fun BaseActivity.showCommunityLoading(bgColor: Int? = null) {
    launch(Dispatchers.Main) {
        val width = Resource.getDimens(R.dimen.dp_30).toInt()
        val height = Resource.getDimens(R.dimen.dp_60).toInt()
        showLoading(
            pagPath = "assets://pag/community_refresh.pag",
            textColor = R.color.color_FF2842,
            bgColor = bgColor,
            pagWidth = width,
            pagHeight = height
        )
    }
}

/**
 * Ends the community loading animation once the page's data has arrived.
 */
fun BaseActivity.dismissCommunityLoadingAsSuccess() {
    hideLoading()
}
