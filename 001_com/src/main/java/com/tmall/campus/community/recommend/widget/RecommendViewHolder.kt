/*
 * Keeps a UserRecommendView and forwards a user and its shrink and expand widths to it.
 */
package com.tmall.campus.community.recommend.widget

import com.tmall.campus.ui.bean.PostUserInfo

class RecommendViewHolder(val recommendView: UserRecommendView) {

    fun bindData(postUserInfo: PostUserInfo, shrinkWidth: Int, expandWidth: Int) {
        recommendView.setData(postUserInfo,shrinkWidth,expandWidth)
    }

}
