/*
 * Holds one product entry parsed from a feed. Every field is nullable, so missing keys leave
 * nulls.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep

/**
 * Keep protects the class from shrinking for reflective parsing. index is the only var, so callers
 * can set it after parsing.
 */
@Keep
data class CommodityInfo(
    /**
     * 商品类型
     */
    val type: Int?,
    /**
     * 商品图片
     */
    val picUrl: String?,
    /**
     * 商品标题
     */
    val itemTitle: String?,
    /**
     * 已售数量
     */
    val soldQuantity: String?,
    /**
     * 商品价格
     */
    val reservePrice: String?,
    /**
     * 商品角标
     */
    val itemTag: String?,
    /**
     * 跳转链接
     */
    val url: String?,
    /**
     * 立减金额
     */
    val promotionAmount: String?,
    /**
     * 长宽比
     */
    val aspectRatio: String?,

    var index: Int?

)
