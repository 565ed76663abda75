/*
 * Builds a mixed ad carousel inside a caller-supplied parent view, combining operator-configured
 * banner items from an AdResource with program ads fetched for programNode. initView decides
 * whether to fetch program ads on the IO dispatcher or to use the operator items alone, and either
 * path ends in createBanner via setupBanner or setupGirdleBanner. createBanner inflates the layout
 * into the parent, wires the shared bannerAdapter, sets the ad tag and starts the Banner. The
 * outer listener hears false when there is nothing to show, and true when a program ad is closed
 * and no operator item remains.
 */
package com.tmall.campus.ad.mixad

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import com.alibaba.fastjson.JSON
import com.tmall.campus.ad.R
import com.tmall.campus.ad.bean.AdConfigResource
import com.tmall.campus.ad.bean.AdResourceCode
import com.tmall.campus.ad.bean.AdResourceCode.AdResource
import com.tmall.campus.ad.bean.AdResourceCode.ResourceData
import com.tmall.campus.ad.enums.AdNode
import com.tmall.campus.ad.enums.AdProgramType
import com.tmall.campus.ad.manager.AdConfigManager
import com.tmall.campus.ad.manager.AdResourceManager
import com.tmall.campus.ad.mapper.AdMixMapper
import com.tmall.campus.ad.miaozhen.MiaozhenTracker
import com.tmall.campus.ad.miaozhen.reportMiaoZhenExposure
import com.tmall.campus.ad.mixad.adapter.AdMixAdapter
import com.tmall.campus.ad.takuad.feedad.util.TakuFeedAdUtils
import com.tmall.campus.ad.ubixad.feedad.util.FeedAdUtils
import com.tmall.campus.ad.ubixad.utils.ProgramConfigUtils
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.widget.banner.Banner
import com.tmall.campus.ui.widget.banner.OnBackgroundChangeCallback
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class AdMixView : ConstraintLayout {

    private lateinit var banner: Banner<AdResourceCode.ResourceData>

    private lateinit var clAdTag: ViewGroup

    constructor(context: Context) : super(context)

    /**
     * The listener and programNode are stored before initView runs, because initView and the
     * loaders read programNode.
     */
    constructor(
        context: Context,
        parent: ViewGroup,
        data: AdResource?,
        programNode: String?,
        listener: ((Boolean) -> Unit)?
    ) : this(context) {
        onAdCloseListener = listener
        this.programNode = programNode
        initView(context, parent, data, programNode)
    }

    // 初始化
    private fun initView(
        context: Context,
        parent: ViewGroup,
        data: AdResource?,
        programNode: String?,
    ) {
        // Clears the parent so each construction starts from an empty container.
        parent.removeAllViews()
        data?.apply {
            // Opening exposure is logged for every node except the four listed ones.
            if (node != AdNode.GIRDLE.node && node != AdNode.MEMBER.node && node != AdNode.RECOMMAND.node && node != AdNode.INLIST.node) {
                Logger.customExposure(
                    "page_operate_ad",
                    "${BlockEnum.OPERATE_AD_BANNER_OPEN.block}_$node",
                    "0",
                    null
                )
            }
        }
        val adConfig = AdConfigManager.getProgramData(programNode)
        // showFrames is a string: "3" gives 3, while null or a non-numeric value gives 0.
        val playCount = adConfig?.showFrames?.toIntOrNull() ?: 0
        val remainProgramAdCount = AdMixMapper.getRemainProgramCount(data, playCount)
        if (data?.node == AdNode.GIRDLE.node) {
            val result = AdMixMapper.takuTransform(data, listOf())
            if (result.isNotEmpty()) {
                setupGirdleBanner(context, parent, data, result)
            }
        }
        // A positive remaining count means program ads must be fetched. Views are built only after
        // switching back to the main dispatcher, and an empty merged result notifies the listener
        // with false.
        if (remainProgramAdCount > 0) {
            context.launch(Dispatchers.IO) {
                val result = getTakuBannerData(data, remainProgramAdCount)
                withContext(Dispatchers.Main) {
                    if (result.isEmpty()) {
                        onAdCloseListener?.invoke(false)
                    } else {
                        setupBanner(context, parent, data, adConfig, result)
                    }
                }
            }

        } else {
            // With no program ads to fetch, only the operator items from data are turned into
            // banner items.
            val result = AdMixMapper.takuTransform(data, listOf())
            if (result.isEmpty()) {
                onAdCloseListener?.invoke(false)
            } else {
                setupBanner(context, parent, data, adConfig, result)
            }
        }
    }


    /**
     * One adapter is created lazily and reused by every createBanner call, so item clicks and node
     * settings stay on this instance.
     */
    private val bannerAdapter by lazy { AdMixAdapter(context) }
    /**
     * -1 means no page has been reported yet. It is compared in onPageSelected to skip a repeated
     * report for the same page.
     */
    private var lastReportedPosition = -1
    private var onAdCloseListener: ((Boolean) -> Unit)? = null
    private var programNode: String? = null

    // 获取banner数据
    private suspend fun getUbixBannerData(
        data: AdResource?,
        programCount: Int
    ): List<AdResourceCode.ResourceData> = withContext(Dispatchers.IO) {
        // Starts one concurrent load per requested slot. A null programNode or a failed load
        // yields null, and filterNotNull drops these, so the list can be shorter than
        // programCount.
        val resultList = (1..programCount).map {
            async {
                programNode?.let { node ->
                    FeedAdUtils.loadAd(AdProgramType.BANNER.type, node)
                }
            }
        }.awaitAll().filterNotNull()
        // Play counts are updated only when at least one program ad loaded.
        programNode?.let {
            if (resultList.isNotEmpty()) {
                ProgramConfigUtils.updatePlayCounts(it)
            }
        }
        AdMixMapper.ubixTransform(data, resultList)
    }

    // 获取banner数据
    private suspend fun getTakuBannerData(
        data: AdResource?,
        programCount: Int
    ): List<AdResourceCode.ResourceData> = withContext(Dispatchers.IO) {
        // The delay runs inside map before each async, so requests start about 200 ms apart. With
        // a count of 3, the third starts after about 600 ms, while earlier ones already run.
        val resultList = (1..programCount).map {
            delay(200)
            async {
                programNode?.let { node ->
                    TakuFeedAdUtils.loadTakuAd(AdProgramType.BANNER.type, node)
                }
            }
        }.awaitAll().filterNotNull()
        programNode?.let {
            if (resultList.isNotEmpty()) {
                ProgramConfigUtils.updatePlayCounts(it)
            }
        }
        // Loaded ads are merged with the operator items from data into one list.
        AdMixMapper.takuTransform(data, resultList)
    }

    // 设置腰封banner
    private fun setupGirdleBanner(
        context: Context,
        parent: ViewGroup,
        data: AdResource?,
        bannerData: List<AdResourceCode.ResourceData>
    ) {
        // toBooleanStrictOrNull accepts only "true" or "false", so "TRUE" or null means no
        // autoplay loop. A duration of null or "abc" falls back to 5000 ms.
        val isCarousel = data?.isCarousel?.toBooleanStrictOrNull() ?: false
        val duration = data?.duration?.toIntOrNull() ?: 5000
        createBanner(context, parent, data, bannerData, isCarousel, duration)
    }

    // 设置custom&program banner
    private fun setupBanner(
        context: Context,
        parent: ViewGroup,
        data: AdResource?,
        programData: AdConfigResource.AdConfig?,
        bannerData: List<AdResourceCode.ResourceData>
    ) {
        // Clears the parent again so only one banner layout stays in it, even if a girdle banner
        // was built first.
        parent.removeAllViews()
        // 先尝试从operateAd取
        var isCarousel = false
        var duration = 5000
        // Loop and interval come from data when it is non-null. The program config is used only
        // when data is null, with isCirculate and framesDuration filling the values.
        data?.let { data ->
            isCarousel = data.isCarousel?.toBooleanStrictOrNull() ?: false
            duration = data.duration?.toIntOrNull() ?: 5000
        } ?: programData?.let { adConfig ->
            isCarousel = adConfig.isCirculate()
            duration = adConfig.framesDuration?.toIntOrNull() ?: 5000
        }
        createBanner(context, parent, data, bannerData, isCarousel, duration)
    }

    private fun createBanner(
        context: Context,
        parent: ViewGroup,
        data: AdResource?,
        bannerData: List<AdResourceCode.ResourceData>,
        isCirculate: Boolean,
        interval: Int
    ) {
        // An empty list selects the layout without an indicator.
        val hasFrame = bannerData.isNotEmpty()
        // With attachToRoot true, inflate returns the parent itself, so the later findViewById
        // calls search the whole parent.
        val view: View = LayoutInflater.from(context)
            .inflate(if (hasFrame) R.layout.view_ad_mix else R.layout.view_ad_custom_no_indicator, parent, true)
        banner = view.findViewById(R.id.banner)
        bannerAdapter.setAdNode(data?.node)
        bannerAdapter.setProgramNode(programNode)
        // On a program ad close, any remaining operator items are kept: entries that carry neither
        // ubixData nor takuAdData are shown again and the close status is recorded. With no
        // operator items left, the outer listener gets true.
        bannerAdapter.onProgramAdCloseListener = {
            if (AdMixMapper.isExitOperateData(bannerData)) {
                val filter = bannerData.filter { it.ubixData == null && it.takuAdData == null }
                val adapter = AdMixAdapter(context).apply {
                    setAdNode(data?.node)
                }

                banner.setAdapter(bannerAdapter)
                banner.setData(filter)
                programNode?.let {
                    ProgramConfigUtils.handleCloseStatus(it)
                }
            } else {
                onAdCloseListener?.invoke(true)
            }
        }
        updateTagView(view = view, data = data, bannerData = bannerData)
        // The context must implement LifecycleOwner, or this cast throws.
        banner.addLifeCycleObserver(context as LifecycleOwner)
        banner.setOffscreenPageLimit(5)
        banner.setAdapter(bannerAdapter)
        banner.setAutoLoop(isCirculate)
        banner.setLoopInterval(interval)
        banner.setData(bannerData)
        banner.setOnBackgroundChangeListener(object : OnBackgroundChangeCallback<ResourceData> {
                override fun onPageScrolled(
                    realPosition: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Exposure is reported only for girdle banners, and only when the selected page
                // differs from the last one reported. Serialisation or reporting errors are caught
                // and printed, so the carousel keeps running.
                override fun onPageSelected(realPosition: Int, pageResList: List<ResourceData>) {
                    if (data?.node == AdNode.GIRDLE.node && realPosition != lastReportedPosition) {
                        lastReportedPosition = realPosition
                        val data = pageResList[realPosition] as ResourceData?
                        try {
                            val json = JSON.toJSONString(data)
                            reportMiaoZhenExposure(MiaozhenTracker.EVENT_HOME_GRIDLE_EXPOSURE, json, data?.miaozhenActivityId, data?.miaozhenSpid, data?.miaozhenStatistics)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onPageScrolledFinish() {
                }
            })
    }

    /**
     * Keeps, in their original order, the items whose url is non-null and whose resource check
     * under AD_BASE_PATH passes.
     */
    private fun preloadDatafilter(data: List<AdResourceCode.ResourceData>): List<AdResourceCode.ResourceData> {
        val urlExistList = mutableListOf<AdResourceCode.ResourceData>()
        data.forEach { resData ->
            resData.url?.let { url ->
                if (AdResourceManager.checkResource(url, AdResourceManager.AD_BASE_PATH)) {
                    urlExistList.add(resData)
                }
            }
        }
        return urlExistList
    }

    /**
     * Tag visibility depends on which kinds of items are present. If only operator items are
     * present, isShowAdTag decides. If only program items are present, the tag is hidden. With
     * both, the container tag and the adapter's program tag are set oppositely. With neither, the
     * tag keeps its layout default.
     */
    private fun updateTagView(
        view: View,
        data: AdResource?,
        bannerData: List<AdResourceCode.ResourceData>
    ) {
        clAdTag = view.findViewById(R.id.cl_ad_tag)
        if (AdMixMapper.isExitOperateData(bannerData)
            && !AdMixMapper.isExistProgramData(bannerData)
        ) {
            if (data?.isShowAdTag?.toBooleanStrictOrNull() == true) {
                clAdTag.visible()
            } else {
                clAdTag.gone()
            }
        }
        if (!AdMixMapper.isExitOperateData(bannerData)
            && AdMixMapper.isExistProgramData(bannerData)
        ) {
            clAdTag.gone()
        }
        if (AdMixMapper.isExitOperateData(bannerData)
            && AdMixMapper.isExistProgramData(bannerData)
        ) {
            if (data?.isShowAdTag?.toBooleanStrictOrNull() == true) {
                clAdTag.visible()
                // The container tag is shown here, so false is passed to the adapter. The hidden
                // case below passes true.
                bannerAdapter.updateProgramAdTag(false)
            } else {
                clAdTag.gone()
                bannerAdapter.updateProgramAdTag(true)
            }
        }
    }

    /**
     * Forwards item clicks with their url to the shared adapter. Calling it after construction
     * still applies, since the adapter instance is reused.
     */
    fun setOnCustomClickListener(listener: ((url: String) -> Unit)?) {
        bannerAdapter.onItemClickListener = listener
    }
}
