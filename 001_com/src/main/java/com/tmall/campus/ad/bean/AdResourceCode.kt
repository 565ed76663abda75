/*
 * Models an ad placement payload for fastjson: a list of frames, each pairing a frame id with a
 * plan whose display settings are kept as strings. Each plan holds resource entries, which may
 * also carry native ad objects from two SDKs that are left out of JSON output.
 */
package com.tmall.campus.ad.bean

import androidx.annotation.Keep

import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.annotation.JSONField
import com.anythink.nativead.api.NativeAd
import com.zaltelio.adtype.nativead.api.UMNNativeAdBean

import java.io.Serializable

@Keep
data class AdResourceCode(val resourceFrameList: List<AdData>?) {

    @Keep
    data class AdData(val planData: AdResource?, val resourceFrameId: String?)

    /**
     * The raw list binds to the JSON key resources through the annotated private field, while
     * callers read the capped property below.
     */
    @Keep
    data class AdResource(
        val node: String?,
        val type: String?,
        val isCarousel: String?,
        val isPreload: String?,
        val duration: String?,
        val isShowAdTag: String?,
        @JSONField(name = "resources")
        private val _resources: List<ResourceData>?,
        val width: String?,
        val height: String?,
        val ext: JSONObject?,
    ) : Serializable {

        // Only the first 10 resources are exposed.
        val resources: List<ResourceData>?
            get() = _resources?.take(10)

        /**
         * Kotlin names the getter of an is-prefixed property isCarousel() rather than
         * getIsCarousel(), so this method and the next two add the get-prefixed names.
         */
        fun getIsCarousel(): String? = isCarousel

        fun getIsPreload(): String? = isPreload

        fun getIsShowAdTag(): String? = isShowAdTag
    }

    /**
     * Every field defaults to null, so an entry can be built with only the fields it needs.
     */
    @Keep
    data class ResourceData(
        val url: String? = null,
        val type: String? = null,
        val route: String? = null,
        val adIdentifier: String? = null,
        val location: Int? = null,
        val miaozhenStatistics: String? = null,
        val miaozhenActivityId: String? = null,
        val miaozhenSpid: String? = null,
        @JSONField(serialize = false)
        val ubixData: UMNNativeAdBean? = null,
        @JSONField(serialize = false)
        val takuAdData: NativeAd? = null,
    ) : Serializable
}
