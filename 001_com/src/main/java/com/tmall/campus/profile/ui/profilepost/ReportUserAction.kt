/*
 * Report-click handler that logs a report click tagged with the viewed user's id, or an empty uid,
 * then goes through login verification with the user-report type.
 */
package com.tmall.campus.profile.ui.profilepost

import com.tmall.campus.logger.Logger
import com.tmall.campus.profile.bean.LoginVerifyType
import com.tmall.campus.ui.enums.BlockEnum

class ReportUserAction(private val activity: ProfilePostActivity) : () -> Unit {
    override fun invoke() {
        Logger.viewClick(
            "Page_zdz_mine",
            BlockEnum.COMMUNITY_ITEM_REPORT.block,
            mapOf(
                "uid" to activity.homepageHavanaId.orEmpty()
            )
        )
        activity.loginVerify(LoginVerifyType.USER_REPORT)
    }
}
