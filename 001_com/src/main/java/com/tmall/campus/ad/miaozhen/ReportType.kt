package com.tmall.campus.ad.miaozhen

/**
 * <p>上报类型</p>
 */
enum class ReportType(val type: String) {

    //上报曝光
    EXPOSURE("exposure"),

    //上报点击
    CLICK("click")
}
