/*
 * Enumerates ad event outcomes: click, dismissal, exposure, load success, load error and show
 * error.
 */
package com.tmall.campus.ad.takuad.insertad.enums

enum class InsertAdStatus {
    CLICK,  // 点击
    DISMISS,  // 关闭
    EXPOSURE,  // 曝光（or展示）
    LOADSUCCESS,
    ERROR,
    SHOWERROR
}
