/*
 * Handles a like tap. It logs the praise click when a page name exists, then likes the post if
 * logged in and otherwise starts login.
 */
package com.tmall.common.community

import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.enums.BlockEnum

internal suspend fun FindPartnerView.likeOrLogin(data: PostInfo) {
    pageName?.let {
        Logger.viewClick(it, BlockEnum.COMMUNITY_ITEM_PRAISE.block)
    }
    // If userCenter is null, neither branch does anything.
    if (userCenter?.isLogin() == true) {
        likePost(data)
    } else {
        userCenter?.startLogin()
    }
}
