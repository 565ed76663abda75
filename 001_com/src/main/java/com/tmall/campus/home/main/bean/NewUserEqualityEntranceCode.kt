/*
 * Describes a new-user entrance module for fastjson: the "new-user-equity-entrance" key yields a
 * resource code whose list items each wrap an entrance holding image banners and carousel
 * settings.
 */
package com.tmall.campus.home.main.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import com.tmall.campus.ui.bean.ImageBannerInfo

@Keep
data class NewUserEqualityEntranceCode(
    val moduleName: String?,
    @JSONField(name = "new-user-equity-entrance")
    val newUserEqualityResourceCode: NewUserEqualityResourceCode?
) {
    @Keep
    data class NewUserEquityEntranceCode(
        val newUserEquityEntrance: NewUserEqualityEntrance?
    )

    @Keep
    data class NewUserEqualityResourceCode(
        val data: List<NewUserEquityEntranceCode>?
    )

    @Keep
    data class NewUserEqualityEntrance(
        val data: List<ImageBannerInfo>?,

        val carouselTime: String?,

        val carousel: String?
    )
}
