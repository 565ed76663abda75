/*
 * Collects up to four theme image URLs of a post, skipping null ones, and downloads them with one
 * CommunityResManager call.
 */
package com.tmall.common.community

import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.widget.community.CommunityResManager

// 预加载图片
internal suspend fun FindPartnerView.preloadImages(data: PostInfo) {
    val urlList = mutableListOf<String>()
    data.themeInfo?.feedLinkImg?.url?.let {
        urlList.add(it)
    }
    data.themeInfo?.detailLinkImg?.url?.let {
        urlList.add(it)

    }
    data.themeInfo?.spLikeImg?.url?.let {
        urlList.add(it)
    }

    data.themeInfo?.bigSpLikeImg?.url?.let {
        urlList.add(it)
    }

    // The list is still passed when empty, for example when the post has no themeInfo.
    CommunityResManager.downloadImage(urlList)
}
