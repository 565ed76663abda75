/*
 * The JSON key waist-cincher-resource fills waistCincherCode, which holds lists of image banners,
 * each list with its own optional carousel flag and carousel time.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

/**
 * Description： 素材资源 腰封
 */
@Keep
data class WaistCincherResourceCode(
    val moduleName: String?,
    @JSONField(name = "waist-cincher-resource")
    val waistCincherCode: WaistCincherCode?
) {
    @Keep
    data class WaistCincherCode(val data: List<WaistCincherList>?)

    @Keep
    data class WaistCincherList(val carousel: Boolean?, val carouselTime: Int?, val data: List<ImageBannerInfo>?)
}
