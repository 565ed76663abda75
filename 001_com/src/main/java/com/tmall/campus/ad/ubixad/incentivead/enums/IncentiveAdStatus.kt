/*
 * Ad lifecycle statuses; the manager acts only on DISMISS, REWARDVERIFY, VIDEOPLAYERROR and ERROR.
 */
package com.tmall.campus.ad.ubixad.incentivead.enums

enum class IncentiveAdStatus {
    CLICK,
    DISMISS,
    SHOW,
    VIDEOPLAYSTART,
    VIDEOPLAYCOMPLETE,
    REWARDVERIFY,
    VIDEOSKIP,
    VIDEOPLAYERROR,
    LOADSUCCESS,
    ERROR
}
