/*
 * Unblock-click handler that starts a main-thread coroutine on the activity to log the click and
 * pass the id with the "UNBLOCK" tag to removeBlackUser.
 */
package com.tmall.campus.profile.ui.profilepost

import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.utils.extensions.launch

import kotlinx.coroutines.Dispatchers

class UnblockUserAction(private val activity: ProfilePostActivity) : () -> Unit {
    override fun invoke() {
        // invoke returns at once, and the logging and removal run later inside the coroutine.
        activity.launch(Dispatchers.Main) {
            Logger.viewClick(
                "Page_zdz_mine",
                BlockEnum.COMMUNITY_ITEM_UNBLOCK.block,
                mapOf(
                    "uid" to activity.homepageHavanaId.orEmpty()
                )
            )
            // With no id set, only the click is logged.
            activity.homepageHavanaId?.run {
                activity.blackUserViewModel.removeBlackUser(this, "UNBLOCK")
            }
        }
    }
}
