/*
 * Loads one native feed ad through the ad SDK as a suspending call and links its lifecycle
 * callbacks to a FeedAdTracker. loadAd picks the size and slot ID from the program type and node,
 * and creates the SDK ad. It stores that ad in the shared umnNativeAd and resumes the caller with
 * the loaded bean, or with null on error. On load, adLoadTrack builds the success report from the
 * bean's extra map and material. Later exposure, click, close and video events go to the same
 * tracker, mostly labelled by getArg1Param.
 */
package com.tmall.campus.ad.ubixad.feedad.util

import com.tmall.campus.ad.enums.AdProgramType
import com.tmall.campus.ad.manager.AdConfigManager
import com.tmall.campus.ad.ubixad.feedad.track.FeedAdTracker
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.safeResume
import com.zaltelio.adtype.nativead.api.UMNNativeAd
import com.zaltelio.adtype.nativead.api.UMNNativeAdBean
import com.zaltelio.adtype.nativead.api.UMNNativeEventListener
import com.zaltelio.adtype.nativead.api.UMNNativeListener
import com.zaltelio.adtype.nativead.api.UMNNativeMediaListener
import com.zaltelio.adtype.nativead.api.UMNNativeParams
import com.zaltelio.core.api.UMNError
import kotlinx.coroutines.suspendCancellableCoroutine

object FeedAdUtils {
    const val TAG = "FeedAdUtils"
    const val UBIX_PHOTO_AND_VIDEO_FEED_ID = "advertisement_ubix_feed_id_graphicsVideoType"
    const val KEY_SOURCE_WASHHOME = "wash_index_banner"
    const val KEY_SOURCE_PAYSUCCESS = "pay_success_page"
    const val KEY_INDEX_GIRDLE = "index_girdle"
    /**
     * Shared across calls: each loadAd overwrites it with its newest request, so it only refers to
     * the latest ad, not one per caller.
     */
    var umnNativeAd: UMNNativeAd? = null
    /**
     * Set on every successful load before the caller is resumed; a later load replaces it.
     */
    var nativeAdBean: UMNNativeAdBean? = null
    const val KEY_TITLE = "title"
    const val KEY_ICONIMAGEURL = "IconImageUrl"
    const val KEY_MAINIMAGEURL = "MainImageUrl"
    const val KEY_IMAGEURLLIST = "ImageUrlList"
    const val KEY_ADTYPE = "AdType"
    const val KEY_DESCRIPTION = "Description"
    const val KEY_INTERACTIONTYPE = "InteractionType"
    const val KEY_APPNAME = "AppName"
    const val KEY_APPVERSION = "AppVersion"
    const val KEY_APPPUBLISHER = "AppPublisher"
    const val KEY_PRIVACYAGREEMENTURL = "PrivacyAgreementUrl"
    const val KEY_PERMISSIONURL = "PermissionUrl"
    const val KEY_FUNCTIONURL = "FunctionUrl"
    const val KEY_APPSIZE = "AppSize"
    /**
     * Requested size for the INLIST program type; every other type uses COMMON_WIDTH and
     * COMMON_HEIGHT.
     */
    const val INLIST_WIDTH = 340
    const val INLIST_HEIGHT = 517
    const val COMMON_WIDTH = 316
    const val COMMON_HEIGHT = 176

    /**
     * Suspends until the SDK answers: it resumes with the bean from onLoaded or with null from
     * onError, so callers must handle null.
     */
    suspend fun loadAd(
        type: String,
        programNode: String,
        position: String? = null,
    ) = suspendCancellableCoroutine<UMNNativeAdBean?> {
        val tracker = FeedAdTracker(type)
        // Example: a type equal to AdProgramType.INLIST.type requests 340 x 517; any other type
        // requests 316 x 176.
        val adWidth = if (type == AdProgramType.INLIST.type) INLIST_WIDTH else COMMON_WIDTH
        val adHeight = if (type == AdProgramType.INLIST.type) INLIST_HEIGHT else COMMON_HEIGHT
        Logger.e(
            TAG,
            "广告请求尺寸参数:width $adWidth height $adHeight"
        )
        val adParams = UMNNativeParams.Builder()
            .setWidth(adWidth)
            .setHeight(adHeight)
            .setSlotId(findFeedId(type, programNode))
            .setAdStyle(1)
            .build()
        // Declared lateinit so that the listener, built inside the constructor call, can pass this
        // same ad object to adLoadTrack from onLoaded.
        lateinit var requestAd: UMNNativeAd
        requestAd = UMNNativeAd(
            AppInfo.getAppContext(),
            adParams,
            object : UMNNativeListener {
                override fun onError(errorInfo: UMNError) {
                    Logger.e(
                        TAG,
                        "onError: " + "code:" + errorInfo.code + " msg:" + errorInfo.msg
                    )
                    it.safeResume(null)
                    // The failure is reported after the caller is resumed, with the error's string
                    // form in the message.
                    tracker.loadAdFailed(getArg1Param(programNode), "Advertisement load failed: $errorInfo")
                }

                override fun onLoaded(nativeAd: UMNNativeAdBean) {
                    nativeAdBean = nativeAd
                    // nativeAdBean was just set to a non-null value, so this block always runs;
                    // inside it, it is the bean, not the continuation.
                    nativeAdBean?.let {
                        adLoadTrack(tracker, nativeAd, programNode, requestAd)
                        Logger.e(TAG, "onLoaded")
                    }
                    // Listeners are attached before the caller is resumed, so exposure, click and
                    // close events raised after the caller renders the ad reach the tracker.
                    nativeAd.setNativeEventListener(object : UMNNativeEventListener {
                        override fun onAdExposure() {
                            Logger.e(
                                TAG,
                                "onAdExposure"
                            )
                            tracker.exposureAdSuccess(getArg1Param(programNode), "onAdExposure")
                        }

                        override fun onAdClicked() {
                            tracker.clickAd(getArg1Param(programNode), "onAdClicked")
                        }

                        override fun onAdClose() {
                            tracker.closeAd(getArg1Param(programNode), "onAdClose")
                        }

                    })
                    // Video events are reported without the node label, unlike the event listener
                    // above.
                    nativeAd.setNativeMediaListener(object : UMNNativeMediaListener {
                        override fun onVideoStart() {
                            tracker.videoAdStart("onVideoStart")
                        }

                        override fun onVideoEnd() {
                            tracker.videoAdEnd("onVideoEnd")
                        }

                        override fun onVideoError() {
                            tracker.videoAdError("onVideoError")
                        }

                    })
                    // The log lines below read the same bean after resuming; a missing
                    // platform_name key is logged as null.
                    it.safeResume(nativeAd)
                    Logger.e(
                        TAG,
                        "广告valid："+nativeAd.isValid
                    )
                    Logger.e(
                        TAG,"广告来源："+nativeAd.extraMap["platform_name"] as String?
                    )
                }
            }
        )
        // Set before the request starts, replacing the reference to any earlier ad.
        umnNativeAd = requestAd
        requestAd.loadAd()
        // Cancelling the coroutine destroys only the ad created by this call, even if a newer
        // request has since replaced the shared umnNativeAd.
        it.invokeOnCancellation { requestAd.destroy() }
    }

    /**
     * INLIST always reads the slot ID from config, falling back to a fixed literal. Other types
     * use AdConfigManager's ID for programNode, or a per-node literal when that is null. Example:
     * an unknown node with no configured ID yields "0".
     */
    fun findFeedId(type: String, programNode: String): String {
        return if (type == AdProgramType.INLIST.type) {
            ConfigUtils.readStringConfig(
                UBIX_PHOTO_AND_VIDEO_FEED_ID, "15031399"
            )
        } else {
            val id = when (programNode) {
                KEY_SOURCE_WASHHOME -> "15031649"
                KEY_SOURCE_PAYSUCCESS -> "15031651"
                KEY_INDEX_GIRDLE -> "15031398"
                else -> "0"
            }
            AdConfigManager.getProgramAdId(programNode) ?: id
        }
    }

    /**
     *  广告加载成功后bean的内部参数可以用于内部数据的上报
     *  @param nativeAd 广告的bean实体
     */
    fun adLoadTrack(tracker: FeedAdTracker,nativeAd: UMNNativeAdBean, nodeId: String, ad: UMNNativeAd) {
        // Everything is inside try so that a failure while reading the bean still produces a
        // loadAdSuccess report, carrying the exception text instead of the maps.
        try {
            val infoMap = HashMap<String, String?>()
            val subInfoMap = HashMap<String, String?>()
            val arg1Param = getArg1Param(nodeId)
            val arg2Param = nativeAd.extraMap
            // extraMap is changed in place, so ecpm and isValid also appear in the bean's own map;
            // both come from the ad object passed in, not from nativeAd.
            ad.ecpmInfo?.ecpm?.let { arg2Param["ecpm"] = it }
            arg2Param["isValid"] = ad.isValid.toString()
            // Captured here, so the value report includes ecpm and isValid but none of the
            // material fields collected below.
            val valueInfo = arg2Param.toString()
            // Material and app info are collected only for a valid, non-express bean; otherwise
            // both maps stay empty and are reported as {}.
            if (nativeAd.isValid) {
                // 自动渲染态
                if (!nativeAd.isNativeExpress) {
                    val material = nativeAd.material
                    material?.let {
                        infoMap[KEY_TITLE] = it.title
                        infoMap[KEY_DESCRIPTION] = it.descriptionText
                        infoMap[KEY_ADTYPE] = it.adType
                        infoMap[KEY_ICONIMAGEURL] = it.iconImageUrl

                        infoMap[KEY_INTERACTIONTYPE] =
                            it.nativeAdInteractionType.toString()
                        infoMap[KEY_MAINIMAGEURL] = it.mainImageUrl
                        infoMap[KEY_IMAGEURLLIST] = it.imageUrlList?.toString()
                        // The downloadAppinfo fields are copied only when the interaction type
                        // equals 1; each is null when downloadAppinfo is absent.
                        if (it.nativeAdInteractionType == 1) {
                            subInfoMap[KEY_APPNAME] = it.downloadAppinfo?.appName
                            subInfoMap[KEY_APPVERSION] = it.downloadAppinfo?.appVersionName
                            subInfoMap[KEY_APPPUBLISHER] = it.downloadAppinfo?.appPublisher
                            subInfoMap[KEY_PRIVACYAGREEMENTURL] =
                                it.downloadAppinfo?.privacyAgreementUrl
                            subInfoMap[KEY_PERMISSIONURL] =
                                it.downloadAppinfo?.permissionUrl
                            subInfoMap[KEY_FUNCTIONURL] =
                                it.downloadAppinfo?.functionUrl
                            subInfoMap[KEY_APPSIZE] = it.downloadAppinfo?.appSize?.toString()
                        }
                    }
                }
            }
            tracker.loadAdSuccess(arg1Param, valueInfo, infoMap.toString(), subInfoMap.toString())
        } catch (e: Exception) {
            tracker.loadAdSuccess(getArg1Param(nodeId), "Advertisement track log error: $e")
        }
    }

    /**
     * Example: nodeId index_girdle with position 3 gives index_girdle_3; with no position it stays
     * index_girdle.
     */
    fun getArg1Param(nodeId: String, position: String? = null): String {
        return nodeId + if (position == null) "" else "_${position}"
    }
}
