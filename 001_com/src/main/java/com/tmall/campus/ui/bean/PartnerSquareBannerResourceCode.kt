/*
 * Nested data classes model a banner payload as a nullable list of frames, each holding plan data
 * whose nullable banner list pairs a picture URL with a jump URL.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class PartnerSquareBannerResourceCode(
    val resourceFrameList: List<PartnerSquareBannerFrame>?
) {
    @Keep
    data class PartnerSquareBannerFrame(
        val planData: PartnerSquareBanner,
        val resourceFrameId: String?
    )

    @Keep
    data class PartnerSquareBanner(
        val banner: List<BannerInfo>?
    )

    /**
     * Only this class implements Serializable, so a single banner can be serialized on its own.
     */
    @Keep
    data class BannerInfo(
        val picUrl: String?,
        val jumpUrl: String?
    ) : Serializable
}
