/*
 * Tab titles for the publish screen, each read from string resources when the enum initializes.
 */
package com.tmall.campus.community.post

import com.tmall.campus.community.R
import com.tmall.campus.ui.util.Resource

enum class PublishTitleTab(val tabName: String) {
    POST_UPDATES(Resource.getString(R.string.title_post_updates)),
    FIND_SENSE(Resource.getString(R.string.title_find_inspiration))
}
