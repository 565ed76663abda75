/*
 * Loads one native feed ad through the anythink SDK as a suspending call and sends its lifecycle
 * events to a tracker. loadTakuAd gets a placement id from findFeedId and sets size extras based
 * on the program type. It then suspends until the network listener reports either a load or a
 * failure. On load, adLoadTrack records the ad material, and an event listener sends impressions,
 * clicks and video start/end to the same tracker instance. getArg1Param builds the tracking key
 * that every one of these tracker calls uses.
 */
package com.tmall.campus.ad.takuad.feedad.util

import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.nativead.api.ATNative
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeEventListener
import com.anythink.nativead.api.ATNativeNetworkListener
import com.anythink.nativead.api.NativeAd
import com.tmall.campus.ad.enums.AdProgramType
import com.tmall.campus.ad.manager.AdConfigManager
import com.tmall.campus.ad.takuad.feedad.tracker.TakuFeedAdTracker
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.safeResume
import kotlinx.coroutines.suspendCancellableCoroutine

object TakuFeedAdUtils {
    const val TAG = "TakuFeedAdUtils"

    const val INLIST_WIDTH = 340
    const val INLIST_HEIGHT = 517

    const val COMMON_WIDTH = 316
    const val COMMON_HEIGHT = 176

    const val TAKU_PHOTO_AND_VIDEO_FEED_ID = "taku_feed_id_graphicsVideoType"

    /**
     * Resumes with null if loading fails or if the loaded ad has both a blank title and a blank
     * description; otherwise resumes with the ad. Each call creates its own tracker, so events
     * from separate ads are tracked separately.
     */
    suspend fun loadTakuAd(type: String, programNode: String): NativeAd? {
        return suspendCancellableCoroutine { cont ->
            val takuAdTracker = TakuFeedAdTracker()
            // Declared as a nullable var before construction so the listener given to the
            // constructor can read atNative back when onNativeAdLoaded fires after makeAdRequest.
            var atNative: ATNative? = null
            atNative = ATNative(AppInfo.application, findFeedId(type, programNode), object : ATNativeNetworkListener {
                override fun onNativeAdLoaded() {
                    val nativeAd = atNative?.nativeAd
                    if (nativeAd != null) {
                        adLoadTrack(takuAdTracker, nativeAd, programNode)
                        Logger.e(TAG, "Taku onNativeAdLoaded：${nativeAd.adMaterial.title}、${nativeAd.adMaterial.descriptionText}")
                    }
                    // Attached before resuming so impressions and clicks are tracked under the
                    // same programNode key as the load event.
                    nativeAd?.setNativeEventListener(object : ATNativeEventListener {
                        override fun onAdImpressed(view: ATNativeAdView, atAdInfo: ATAdInfo) {
                            takuAdTracker.exposureAdSuccess(getArg1Param(programNode), "Taku onAdImpressed：$atAdInfo")
                        }

                        override fun onAdClicked(view: ATNativeAdView, atAdInfo: ATAdInfo) {
                            takuAdTracker.clickAd(getArg1Param(programNode), "Taku onAdClicked：$atAdInfo")
                        }

                        // Video progress is not tracked.
                        override fun onAdVideoProgress(view: ATNativeAdView, progress: Int) {
                        }

                        override fun onAdVideoEnd(view: ATNativeAdView) {
                            takuAdTracker.videoAdEnd("Taku onAdVideoEnd")
                        }

                        override fun onAdVideoStart(view: ATNativeAdView) {
                            takuAdTracker.videoAdStart("Taku onAdVideoStart")
                        }
                    })
                    // An ad whose title and description are both blank counts as empty, and the
                    // caller gets null. The load event has already been tracked and the listener
                    // attached by this point.
                    if (nativeAd?.adMaterial?.title.isNullOrBlank() && nativeAd?.adMaterial?.descriptionText.isNullOrBlank()) {
                        cont.safeResume(null)
                    } else {
                        cont.safeResume(nativeAd)
                    }
                }

                override fun onNativeAdLoadFail(adError: AdError) {
                    Logger.e(TAG, "Taku onNativeAdLoadFail:${adError.fullErrorInfo}")
                    // Failures are logged and tracked under the programNode key, then the caller
                    // gets null.
                    takuAdTracker.loadAdFailed(getArg1Param(programNode), "Taku onNativeAdLoadFail: ${adError.fullErrorInfo}")
                    cont.safeResume(null)
                }
            })
            val localExtra = hashMapOf<String, Any>()
            // For example, the INLIST type requests 340 by 517 and every other type requests 316
            // by 176, passed as key_width and key_height.
            localExtra["key_width"] = if (type == AdProgramType.INLIST.type) INLIST_WIDTH else COMMON_WIDTH
            localExtra["key_height"] = if (type == AdProgramType.INLIST.type) INLIST_HEIGHT else COMMON_HEIGHT
            atNative.setLocalExtra(localExtra)
            // The request starts only after the local extras are set, so they are in place before
            // loading begins.
            atNative.makeAdRequest()
        }
    }

    /**
     * Key names for the material and app-info maps that adLoadTrack builds.
     */
    const val KEY_TITLE = "title"
    const val KEY_DESCRIPTION = "Description"
    const val KEY_ADTYPE = "AdType"
    const val KEY_ICONIMAGEURL = "IconImageUrl"
    const val KEY_INTERACTIONTYPE = "InteractionType"
    const val KEY_MAINIMAGEURL = "MainImageUrl"
    const val KEY_IMAGEURLLIST = "ImageUrlList"
    const val KEY_APPNAME = "AppName"
    const val KEY_APPVERSION = "AppVersion"
    const val KEY_APPPUBLISHER = "AppPublisher"
    const val KEY_PRIVACYAGREEMENTURL = "PrivacyAgreementUrl"
    const val KEY_PERMISSIONURL = "PermissionUrl"
    const val KEY_FUNCTIONURL = "FunctionUrl"
    const val KEY_APPSIZE = "AppSize"

    /**
     * INLIST reads one shared placement id from the config center, with a default fallback. Other
     * types look up an id per program node and fall back to "0" when none is configured.
     */
    fun findFeedId(type: String, programNode: String): String {
        return if (type == AdProgramType.INLIST.type) {
            ConfigUtils.readStringConfig(TAKU_PHOTO_AND_VIDEO_FEED_ID, "YOUR_TAKU_PLACEMENT_ID")
        } else {
            AdConfigManager.getProgramAdId(programNode) ?: "0"
        }
    }

    fun adLoadTrack(takuAdTracker: TakuFeedAdTracker, nativeAd: NativeAd, programNode: String) {
        try {
            val trackArg1Param = getArg1Param(programNode)
            // Falls back to an empty string when adInfo is null.
            val adNetwork = nativeAd.adInfo?.toString().orEmpty()
            val adMaterialMap = hashMapOf<String, Any?>()
            val adAppInfoMap = hashMapOf<String, Any?>()
            // Material is collected only for valid, non-express ads. Otherwise both maps stay
            // empty and are sent as "{}".
            if (nativeAd.isValid && !nativeAd.isNativeExpress) {
                nativeAd.adMaterial?.let { adMaterial ->
                    adMaterialMap[KEY_TITLE] = adMaterial.title
                    adMaterialMap[KEY_DESCRIPTION] = adMaterial.descriptionText
                    adMaterialMap[KEY_ADTYPE] = adMaterial.adType
                    adMaterialMap[KEY_ICONIMAGEURL] = adMaterial.iconImageUrl
                    adMaterialMap[KEY_INTERACTIONTYPE] = adMaterial.nativeAdInteractionType.toString()
                    adMaterialMap[KEY_MAINIMAGEURL] = adMaterial.mainImageUrl
                    adMaterialMap[KEY_IMAGEURLLIST] = adMaterial.imageUrlList?.toString()
                    // Interaction type 1: also record the advertised app's info
                    if (adMaterial.nativeAdInteractionType == 1) {
                        adAppInfoMap[KEY_APPNAME] = adMaterial.adAppInfo?.appName
                        adAppInfoMap[KEY_APPVERSION] = adMaterial.adAppInfo?.appVersion
                        adAppInfoMap[KEY_APPPUBLISHER] = adMaterial.adAppInfo?.publisher
                        adAppInfoMap[KEY_PRIVACYAGREEMENTURL] = adMaterial.adAppInfo?.appPrivacyUrl
                        adAppInfoMap[KEY_PERMISSIONURL] = adMaterial.adAppInfo?.appPermissonUrl
                        adAppInfoMap[KEY_FUNCTIONURL] = adMaterial.adAppInfo?.functionUrl
                        adAppInfoMap[KEY_APPSIZE] = adMaterial.adAppInfo?.appSize?.toString()
                    }
                }
            }
            takuAdTracker.loadAdSuccess(trackArg1Param, adNetwork, adMaterialMap.toString(), adAppInfoMap.toString())
        } catch (e: Exception) {
            // If reading the material throws, a load success is still reported, with the exception
            // text in place of the network info.
            takuAdTracker.loadAdSuccess(getArg1Param(programNode), "Advertisement track log error: $e")
        }
    }

    /**
     * With no position it returns programNode unchanged, such as "home". With position "3" it
     * returns "home_3". Every call in this object leaves adPosition null.
     */
    fun getArg1Param(programNode: String, adPosition: String? = null): String {
        return if (adPosition == null) {
            programNode
        } else {
            "${programNode}_${adPosition}"
        }
    }
}
