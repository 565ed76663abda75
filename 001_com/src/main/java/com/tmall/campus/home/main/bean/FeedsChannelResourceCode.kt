/*
 * Holds the setup for the top of the home feed: a module name and a channel list parsed from the
 * "feeds-channel" key. Every field is nullable, and @Keep keeps the names the parser matches.
 */
package com.tmall.campus.home.main.bean

import androidx.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

/**
 * 首页-feeds流顶部配置信息
 */

@Keep
data class FeedsChannelResourceCode(
    /**
     * 模块名称
     */
    val moduleName: String?,

    @JSONField(name = "feeds-channel")
    /**
     * feeds流频道信息
     */
    val feedsChannelCode: FeedsChannelCode?
) {

    @Keep
    data class FeedsChannelCode(
        /**
         * feeds信息
         */
        val data: List<FeedsChannel>?
    )

    @Keep
    data class FeedsChannel(

        val channelType: String?,

        /**
         * 标题文本
         */
        val title: String?,

        /**
         * icon地址
         */
        val icon: String?,
    )
}
