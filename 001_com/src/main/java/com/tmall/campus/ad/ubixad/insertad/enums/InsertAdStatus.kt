package com.tmall.campus.ad.ubixad.insertad.enums

/**
 * 广告状态
 */
enum class InsertAdStatus {

    /**
     * 广告点击
     */
    CLICK,

    /**
     * 广告关闭
     */
    DISMISS,

    /**
     * 广告曝光
     */
    EXPOSURE,

    /**
     * 加载成功
     */
    LOADSUCCESS,
    /**
     * 加载失败
     */
    ERROR,

    /**
     * 展示失败
     */
    SHOWERROR


}
