/*
 * Click handler that logs a block click on the viewed user, then asks the activity to verify login
 * before blocking.
 */
package com.tmall.campus.profile.ui.profilepost

import com.tmall.campus.logger.Logger
import com.tmall.campus.profile.bean.LoginVerifyType
import com.tmall.campus.ui.enums.BlockEnum

class BlockUserAction(private val activity: ProfilePostActivity) : () -> Unit {
    override fun invoke() {
        // A null id is logged as an empty uid.
        Logger.viewClick(
            "Page_zdz_mine",
            BlockEnum.COMMUNITY_ITEM_BLOCK.block,
            mapOf(
                "uid" to activity.homepageHavanaId.orEmpty()
            )
        )
        activity.loginVerify(LoginVerifyType.BLOCK)
    }
}
