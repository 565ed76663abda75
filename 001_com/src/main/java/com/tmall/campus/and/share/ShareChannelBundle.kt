/*
 * Channel list and optional panel title returned together by ShareChannelBuilder.
 */
package com.tmall.campus.and.share

data class ShareChannelBundle(
    val channels: List<ShareChannelConfig>,
    val title: String?,
)
