/*
 * Outcomes of the icon ad that JZIconAd hands to its listener: load success, exposure, click,
 * click with a landing URL (skip), close and failure.
 */
package com.tmall.campus.ad.jizhunad.icon.enums

enum class JZIconAdStatus {
    LOADSUCCESS,
    EXPOSURE,
    CLICK,
    SKIP,
    DISMISS,
    ERROR
}
