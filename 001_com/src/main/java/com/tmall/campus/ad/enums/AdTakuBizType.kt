package com.tmall.campus.ad.enums

/**
 * taku bizType
 */
enum class AdTakuBizType(val type: String) {
    /**
     * The bizType string selects which taku business line the request belongs to.
     */
    ZM("zhangmen"), // 掌门与及其他
    VOC("voc"), // 跳蚤
    CAMPUS("campus") // 校园
}
