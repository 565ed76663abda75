/*
 * Holds profile page data as nullable fields: a titled group of quick links, a tool list, a banner
 * set and a list of sort keys.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep

@Keep
data class ProfileFrameworkInfo(val module:ModuleInfo?,val tools:List<ToolInfo>?,val banner:BannerResource?,val moduleSorts:List<String>?) {

    @Keep
    data class ModuleInfo(val title:String?,val functions:List<QuickLinkResourceCode.QuickLinkInfo>?)

    @Keep
    data class ToolInfo(val title:String?,var icon:String?,val subTitle:String?,val jumpUrl:String?, val badge: String?)

    /**
     * carousel and carouselTime may be null, so readers must pick their own defaults.
     */
    @Keep
    data class BannerResource(val carousel: Boolean?, val carouselTime: Int?, val list: List<BannerInfo>?)

    @Keep
    data class BannerInfo(val imgUrl: String?, val jumpUrl: String?)

}
