/*
 * Maps configuration entries to code 0 and commodity entries to code 1.
 */
package com.tmall.campus.home.commodity.bean

enum class CommodityType(val type: Int) {
    //配置
    CONFIGURATION(0),
    //商品
    COMMODITY(1)
}
