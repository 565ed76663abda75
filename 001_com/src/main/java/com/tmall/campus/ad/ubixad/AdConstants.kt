/*
 * Holds ad placement ids and app ids as string constants. Most come in pairs: a PRE_ and an
 * ONLINE_ variant, or a plain and a _TEST variant.
 */
package com.tmall.campus.ad.ubixad

object AdConstants {
    const val ADVERTISEMENT_APPID = "YOUR_ADVERTISEMENT_APP_ID"
    const val ADVERTISEMENT_APPID_TEST = "YOUR_ADVERTISEMENT_APP_ID_TEST"

    const val PRE_UBIX_SPLASH_ID = "15001182"// ubix广告id
    const val ONLINE_UBIX_SPLASH_ID = "15001225"// ubix广告id
    /**
     * Same value as UbixManager.UBIX_APPID, which is the fallback used when no configured app id
     * is present.
     */
    const val UBIX_APP_ID = "YOUR_UBIX_APP_ID"// ubix的APP ID

    const val SPLASH_BLOCK_ID = "107083"
    const val SPLASH_BLOCK_ID_TEST = "104835"


    const val ONLINE_UBIX_HOT_SPLASH_ID = "15031340"// ubix广告id

    //插屏广告id
    const val PRE_UBIX_INSERT_ID = "15031474"
    const val ONLINE_UBIX_INSERT_ID = "15031586"

    //激励视频广告id
    const val PRE_UBIX_INCENTIVE_VIDEO_ID = "15031475"
    const val ONLINE_UBIX_INCENTIVE_VIDEO_ID = "15031587"

    //信息流广告id
    const val PRE_UBIX_PIC_FEED_ID = "15031295"
    const val PRE_UBIX_PIC_AND_VIDEO_FEED_ID = "15031315"
    const val ONLINE_UBIX_PIC_FEED_ID = "15031398"
    const val ONLINE_UBIX_PIC_AND_VIDEO_FEED_ID = "15031399"
    /**
     * Has no PRE_ counterpart, and neither do the next two ids.
     */
    const val ONLINE_UBIX_GAME_INCENTIVE_VIDEO_ID = "15031647"
    const val ONLINE_UBIX_FEED_ID_WASHHOME = "15031649"
    const val ONLINE_UBIX_FEED_ID_PAYSUCCESS = "15031651"
}
