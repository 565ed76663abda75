/*
 * Lists the three ad loading states, each paired with a string module label.
 */
package com.tmall.campus.ad.enums

/**
 * 广告加载状态
 */

enum class AdLoadState(val module: String) {
    LOADSUCCESS("loadSucess"), LOADING("loading"), LOADFAIL("loadFail")
}
