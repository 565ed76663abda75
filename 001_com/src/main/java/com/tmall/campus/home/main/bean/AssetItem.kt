/*
 * One asset entry: a type, a title, text, a link, and a local or server icon.
 */
package com.tmall.campus.home.main.bean

import androidx.annotation.Keep

@Keep
data class AssetItem(
    val assetType: String?,
    val title: String?,//资产标题，如：通卡
    val assetText: String?,//资产内容，如：已开通
    val jumpUrl: String?,//资产跳转链接
    val icon: String?,//资产icon--本地图标
    val iconUrl: String?,//资产icon--来自服务端
) {

    companion object {
        const val TYPE_COMMON = "common"
        const val TYPE_WALLET = "wallet"
    }

    /**
     * Only the two known type strings pass. A null or any other assetType gives false.
     */
    fun isSupported(): Boolean {
        return assetType == TYPE_COMMON || assetType == TYPE_WALLET
    }

}
