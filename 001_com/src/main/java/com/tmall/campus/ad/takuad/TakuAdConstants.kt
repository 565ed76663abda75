/*
 * Holds the Taku and ZJ app identifiers and the ad placement ids for splash, hot splash, insert,
 * incentive video and feed slots.
 */
package com.tmall.campus.ad.takuad

object TakuAdConstants {

    /**
     * TakuManager declares its own constants with these names and uses those as its config
     * defaults, not the ones in this object.
     */
    const val TAKU_APP_ID = "YOUR_TAKU_APP_ID"

    const val TAKU_APP_KEY = "YOUR_TAKU_APP_KEY"

    const val ZJ_APP_ID = "YOUR_ZJ_APP_ID"

    const val ONLINE_TAKU_VOC_SPLASH_ID = "b1gm69tb4miv9p"

    const val ONLINE_TAKU_VOC_HOT_SPLASH_ID = "b1gm69tss34c5u"

    const val ONLINE_TAKU_ZM_SPLASH_ID = "b673d7914f3a74"

    const val ONLINE_TAKU_ZM_HOT_SPLASH_ID = "b673d7914f3a74"

    // 上线开屏ID
    const val ONLINE_TAKU_CF_SPLASH_ID = "b1giliouoctjio"

    const val ONLINE_TAKU_CF_HOT_SPLASH_ID = "b1gilipj0loho9"

    const val ONLINE_TAKU_INSERT_ID = "b1ghiunlk7fh8c"

    // 激励视频广告id
    const val ONLINE_TAKU_INCENTIVE_VIDEO_ID = "b1ghiukuasb9ie"

    const val ONLINE_TAKU_PIC_AND_VIDEO_FEED_ID = "b1ght20n6hi3es"

}
