/*
 * Hosts one native feed ad inside a caller's container and reports its outcome to the caller.
 * `initView` stores the callbacks and splits the ad id into a node id and a type. It then hooks
 * destruction to the host lifecycle and starts a load. On success, the loaded bean drives
 * tracking, event and media listeners, inflation of a self-render layout and `showAd`, which adds
 * the ad view to the container. On error, the close and bean callbacks get `false` and `null`, and
 * `onAdFailedListener` gets the index. All callbacks share the mutable fields set in `initView`,
 * so `initView` must run before any load callback fires.
 */
package com.tmall.campus.ad.ubixad.feedad.ui

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.tmall.campus.ad.R
import com.tmall.campus.ad.enums.AdProgramType
import com.tmall.campus.ad.ubixad.feedad.track.FeedAdTracker
import com.tmall.campus.ad.ubixad.feedad.util.RenderUtils
import com.tmall.campus.ad.ubixad.utils.ProgramConfigUtils
import com.tmall.campus.configcenter.ConfigUtils
import com.zaltelio.adtype.nativead.api.UMNNativeAd
import com.zaltelio.adtype.nativead.api.UMNNativeAdBean
import com.zaltelio.adtype.nativead.api.UMNNativeAdView
import com.zaltelio.adtype.nativead.api.UMNNativeEventListener
import com.zaltelio.adtype.nativead.api.UMNNativeListener
import com.zaltelio.adtype.nativead.api.UMNNativeMediaListener
import com.zaltelio.adtype.nativead.api.UMNNativeParams
import com.zaltelio.core.api.UMNError
import com.zaltelio.core.bean.UMNNativeExtraInfo

/**
 * The single-argument constructor leaves every field null, so nothing loads until `initView` is
 * called.
 */
class AdProgramView(context: Context) : ConstraintLayout(context) {

    private var onAdCloseListener: ((Boolean) -> Unit)? = null
    private var onAdNativeBeanListener: ((UMNNativeAdBean?) -> Unit)? = null
    private var containerFl: ViewGroup? = null
    private var umnNativeAd: UMNNativeAd? = null
    private var nativeAdView: UMNNativeAdView? = null
    private var nativeAdBean: UMNNativeAdBean? = null
    private var selfRenderView: ViewGroup? = null
    private var nodeId: String? = null
    private var type: String? = null
    /**
     * Fires with `index` only on load error, and only when an index was given.
     */
    var onAdFailedListener: ((Int) -> Unit)? = null
    private var position: Int? = null
    private var index : Int? = null
    private var isShowAdTag: Boolean = true

    private var tracker : FeedAdTracker? = null

    /**
     * Delegates to the plain constructor and then loads right away, so every listener must be
     * passed here rather than set afterwards.
     */
    constructor(context: Context, parent: ViewGroup, adid: String, listener: ((Boolean) -> Unit)?, position: Int? = null, isShowAdTag: Boolean = true, index : Int? = null, nativeAdBean: ((UMNNativeAdBean?) -> Unit)? = null) : this(context) {
        initView(context, parent, adid, listener, position, isShowAdTag, index, nativeAdBean)
    }

    fun initView(context: Context, parent: ViewGroup, adid: String, listener: ((Boolean) -> Unit)?, position: Int? = null, isShowAdTag: Boolean = true, index : Int? = null, nativeAdBean: ((UMNNativeAdBean?) -> Unit)?) {
        // Clears whatever the container held before, such as a previous ad, before this view takes
        // ownership of it.
        parent.removeAllViews()
        containerFl = parent
        onAdCloseListener = listener
        onAdNativeBeanListener = nativeAdBean
        this.position = position
        this.isShowAdTag = isShowAdTag
        this.index = index
        try {
            // Splits at the last underscore, so "pay_success_page_x" gives node id
            // "pay_success_page" and type "x". An id without an underscore yields the whole id for
            // both parts.
            nodeId = adid.substringBeforeLast("_")
            type = adid.substringAfterLast("_")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Registers the destroy hook before loading, so a load that is still pending is destroyed
        // with the host.
        observeLifecycle(context)
        loadAd(context)
    }

    private fun loadAd(context: Context) {
        // One tracker per load, keyed by the type part. With no type, every tracking call below
        // becomes a no-op.
        tracker = type?.let { FeedAdTracker(it) }
        // The type picks size, slot id and layout together. The inlist type gives 340x517 and the
        // vertical layout; any other type gives 316x176 and the horizontal layout.
        val isVertical = type == AdProgramType.INLIST.type
        val width: Int = if (isVertical) INLIST_WIDTH else COMMON_WIDTH
        val height: Int = if (isVertical) INLIST_HEIGHT else COMMON_HEIGHT
        // The context must be an Activity; any other context fails this cast before a request is
        // made.
        val activity = context as Activity
        Log.e(TAG, "广告请求尺寸参数:width $width height $height")
        val nativeParams: UMNNativeParams = UMNNativeParams.Builder()
                .setWidth(width)
                .setHeight(height)
                .setSlotId(findFeedId(isVertical))
                .setAdStyle(1)
                .build()
        nativeAdView = UMNNativeAdView(activity)
        // The load completes through this listener; either `onLoaded` or `onError` carries the
        // result back to the caller's callbacks.
        umnNativeAd = UMNNativeAd(activity, nativeParams, object : UMNNativeListener {
            override fun onLoaded(nativeAdBean: UMNNativeAdBean) {
                // The bean is stored before anything else, because `showAd` and `adLoadTrack` read
                // it from the field.
                this@AdProgramView.nativeAdBean = nativeAdBean
                onAdNativeBeanListener?.invoke(nativeAdBean)
                this@AdProgramView.nativeAdBean?.let {
                    adLoadTrack(it)
                    Log.e(TAG, "onLoaded")
                }
                nativeAdBean.setNativeEventListener(object : UMNNativeEventListener {
                    override fun onAdExposure() {
                        Log.e(TAG, "onAdExposure")
                        tracker?.exposureAdSuccess(arg1Param, "onAdExposure")
                    }

                    override fun onAdClicked() {
                        tracker?.clickAd(arg1Param, "onAdClicked")
                    }

                    // Closing empties the container and reports `true`, the same callback that
                    // reports `false` on load error.
                    override fun onAdClose() {
                        containerFl?.removeAllViews()
                        onAdCloseListener?.invoke(true)
                        tracker?.closeAd(arg1Param, "onAdClose")
                    }
                })
                // Video playback events
                nativeAdBean.setNativeMediaListener(object : UMNNativeMediaListener {
                    override fun onVideoStart() {
                        tracker?.videoAdStart("onVideoStart")
                    }

                    override fun onVideoEnd() {
                        tracker?.videoAdEnd("onVideoEnd")
                    }

                    override fun onVideoError() {
                        tracker?.videoAdError("onVideoError")
                    }
                })
                // Clears the container again so that the ad view added by `showAd` is its only
                // child.
                containerFl?.removeAllViews()
                // Inflated with a null root, so the layout's root params are not applied;
                // `RenderUtils` fills it in `showAd`.
                selfRenderView = LayoutInflater.from(activity).inflate(if (isVertical) R.layout.item_feed_vertical else R.layout.item_feed_horizontal, null) as ViewGroup
                showAd(activity)

                Log.e(TAG, "广告valid：" + nativeAdBean.isValid)
                Log.e(TAG, "广告来源：" + nativeAdBean.extraMap["platform_name"] as String?
                        + ",广告信息" + nativeAdBean.material.title
                        + ", " + nativeAdBean.material.descriptionText)
            }

            // Failure is sent on all three channels: `false` to the close listener, `null` to the
            // bean listener and the index to the failure listener.
            override fun onError(errorInfo: UMNError) {
                onAdCloseListener?.invoke(false)
                onAdNativeBeanListener?.invoke(null)
                index?.let {
                    onAdFailedListener?.invoke(it)
                }
                Log.e(TAG, "onError：$errorInfo")
                tracker?.loadAdFailed(arg1Param, "Advertisement load failed: $errorInfo" )
            }
        })

        umnNativeAd?.loadAd()
    }

    /**
     * Does nothing unless a bean has loaded and the self-render layout exists. The node's play
     * count is raised only after the ad view is added.
     */
    fun showAd(mActivity: Activity) {
        nativeAdBean?.let { bean ->
            UMNNativeExtraInfo().let { info ->
                info.choiceViewLayoutParams = FrameLayout.LayoutParams(0, 0)
                selfRenderView?.let { selfRenderView ->
                    RenderUtils.renderNativeView(mActivity, bean.material, selfRenderView, info, isShowAdTag)
                    bean.renderView(nativeAdView, selfRenderView)
                    bean.register(nativeAdView, info)
                    containerFl?.addView(nativeAdView)
                    nodeId?.let { ProgramConfigUtils.updatePlayCounts(it) }
                }
            }
        }
    }

    /**
     * Sends one load-success event built from the bean's extra map, the material fields and the
     * download-app fields. Any exception inside is caught and sent as an error text through the
     * other `loadAdSuccess` overload instead.
     */
    fun adLoadTrack(nativeAdBean: UMNNativeAdBean) {
        try {
            arg1Param.let { arg1Param ->
                val extraMap = nativeAdBean.extraMap
                // This writes ecpm and the ad's validity into the bean's own extra map, so the
                // values stay in that map after tracking.
                umnNativeAd?.ecpmInfo?.ecpm?.let { extraMap.put("ecpm", it) }
                extraMap.put("isValid", umnNativeAd?.isValid?.toString())
                val extraTrack = extraMap.toString()
                val infoTrack = HashMap<String, String?>()
                val appInfoTrack = HashMap<String, String?>()
                // Material fields are collected only for a valid bean that is not native-express;
                // otherwise both maps stay empty and are sent as "{}".
                if (nativeAdBean.isValid && nativeAdBean.isNativeExpress.not()) {
                    nativeAdBean.material?.let { material ->
                        infoTrack[KEY_TITLE] = material.title
                        infoTrack[KEY_DESCRIPTION] = material.descriptionText
                        infoTrack[KEY_ADTYPE] = material.adType
                        infoTrack[KEY_ICONIMAGEURL] = material.iconImageUrl
                        infoTrack[KEY_INTERACTIONTYPE] = material.nativeAdInteractionType.toString()
                        infoTrack[KEY_MAINIMAGEURL] = material.mainImageUrl
                        infoTrack[KEY_IMAGEURLLIST] = material.imageUrlList?.toString()
                        // Download-type ads also carry app info
                        if (material.nativeAdInteractionType == 1) {
                            appInfoTrack[KEY_APPNAME] = material.downloadAppinfo?.appName
                            appInfoTrack[KEY_APPVERSION] = material.downloadAppinfo?.appVersionName
                            appInfoTrack[KEY_APPPUBLISHER] = material.downloadAppinfo?.appPublisher
                            appInfoTrack[KEY_PRIVACYAGREEMENTURL] = material.downloadAppinfo?.privacyAgreementUrl
                            appInfoTrack[KEY_PERMISSIONURL] = material.downloadAppinfo?.permissionUrl
                            appInfoTrack[KEY_FUNCTIONURL] = material.downloadAppinfo?.functionUrl
                            appInfoTrack[KEY_APPSIZE] = material.downloadAppinfo?.appSize?.toString()
                        }
                    }
                }
                val infoTrackStr = infoTrack.toString()
                val appInfoTrackStr = appInfoTrack.toString()
                tracker?.loadAdSuccess(arg1Param, extraTrack, infoTrackStr, appInfoTrackStr)
            }
        } catch (e: Exception) {
            tracker?.loadAdSuccess(arg1Param, "Advertisement track log error: $e")
        }
    }

    // Destroy the ad together with the host lifecycle
    fun observeLifecycle(context: Context) {
        (context as LifecycleOwner).lifecycle.addObserver(object : LifecycleObserver {
            // Destroys the loaded ad when the host reaches ON_DESTROY. The context must be a
            // LifecycleOwner, and each call adds another observer.
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                umnNativeAd?.destroy()
            }
        })
    }

    // Slot id from the config center, with built-in defaults
    fun findFeedId(isInlist: Boolean): String {
        // Inlist requests ignore the node id. Other requests pick a config key by node id, and the
        // second argument is used as the slot id when the config has no value.
        return if (isInlist) {
            ConfigUtils.readStringConfig(UBIX_PHOTO_AND_VIDEO_FEED_ID, "15031399")
        } else {
            when (nodeId) {
                KEY_SOURCE_WASHHOME -> {
                    ConfigUtils.readStringConfig(UBIX_FEED_ID_WASHHOME, "15031649")
                }
                KEY_SOURCE_PAYSUCCESS -> {
                   ConfigUtils.readStringConfig(UBIX_FEED_ID_PAYSUCCESS, "15031651")
                }
                else -> {
                    ConfigUtils.readStringConfig(UBIX_PHOTO_FEED_ID, "15031398")
                }
            }
        }
    }

    // Tracking argument: node id, plus "_position" when a position is set
    val arg1Param : String
        get() = "${nodeId ?: ""}${if (position != null) "_$position" else ""}"

    companion object {
        /**
         * Keys of the material map sent with the load-success event.
         */
        const val KEY_TITLE: String = "title"
        const val KEY_DESCRIPTION: String = "Description"
        const val KEY_ADTYPE: String = "AdType"
        const val KEY_ICONIMAGEURL: String = "IconImageUrl"
        const val KEY_INTERACTIONTYPE: String = "InteractionType"
        const val KEY_MAINIMAGEURL: String = "MainImageUrl"
        const val KEY_IMAGEURLLIST: String = "ImageUrlList"
        /**
         * Keys of the download-app map, filled only for interaction type 1.
         */
        const val KEY_APPNAME: String = "AppName"
        const val KEY_APPVERSION: String = "AppVersion"
        const val KEY_APPPUBLISHER: String = "AppPublisher"
        const val KEY_PRIVACYAGREEMENTURL: String = "PrivacyAgreementUrl"
        const val KEY_PERMISSIONURL: String = "PermissionUrl"
        const val KEY_FUNCTIONURL: String = "FunctionUrl"
        const val KEY_APPSIZE: String = "AppSize"
        /**
         * Config-center keys read by `findFeedId`.
         */
        const val UBIX_PHOTO_FEED_ID = "advertisement_ubix_feed_id_graphicsType"
        const val UBIX_FEED_ID_WASHHOME = "advertisement_ubix_feed_id_washHome"
        const val UBIX_FEED_ID_PAYSUCCESS = "advertisement_ubix_feed_id_paySuccess"
        const val UBIX_PHOTO_AND_VIDEO_FEED_ID = "advertisement_ubix_feed_id_graphicsVideoType"

        /**
         * Request sizes passed to the ad params: the inlist pair is vertical and the common pair
         * is landscape.
         */
        const val INLIST_WIDTH = 340
        const val INLIST_HEIGHT = 517
        const val COMMON_WIDTH = 316
        const val COMMON_HEIGHT = 176

        const val TAG = "AdProgramView"
        /**
         * Node ids that `findFeedId` maps to their own slot config.
         */
        const val KEY_SOURCE_WASHHOME = "wash_index_banner"
        const val KEY_SOURCE_PAYSUCCESS = "pay_success_page"
    }
}
