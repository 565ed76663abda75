/*
 * Builds an ad slot inside a given parent: it clears the parent, inflates a banner layout into it,
 * and sets up looping, interval, data and the ad tag. A resource index narrows the banner to
 * resources whose location matches it. The click listener is passed on to the adapter, which calls
 * it with each item's route.
 */
package com.tmall.campus.ad

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import com.tmall.campus.ad.bean.AdResourceCode
import com.tmall.campus.ad.manager.AdResourceManager
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.widget.banner.Banner
import kotlin.text.toBooleanStrictOrNull
import kotlin.text.toIntOrNull

class AdCustomView : ConstraintLayout {

    lateinit var banner: Banner<AdResourceCode.ResourceData>

    lateinit var clAdTag: ConstraintLayout


    /**
     * Created once per view and reused by every initView call, so its node and listener carry
     * over.
     */
    private val bannerAdapter by lazy {
        AdBannerAdapter()
    }

    var onBannerItemClick: ((String) -> Unit)? = null

    constructor(context: Context) : super(context)

    constructor(
        context: Context,
        parent: ViewGroup,
        data: AdResourceCode.AdResource,
        resourceIndex: Int? = null
    ) : this(context) {
        // The one-argument constructor leaves the lateinit views unset until initView runs.
        initView(context, parent, data, resourceIndex)
    }

    fun initView(
        context: Context,
        parent: ViewGroup,
        data: AdResourceCode.AdResource,
        resourceIndex: Int?
    ) {
        // The layout is inflated into the parent, not into this view, so the parent is emptied
        // first.
        parent.removeAllViews()

        // Only the exact strings "true" or "false" parse; "True", "1" or null give false, so the
        // banner does not auto-loop.
        val isCarousel = data.isCarousel?.toBooleanStrictOrNull() ?: false
        val hasCarouselWidget = data.resources?.isNotEmpty() == true
        // With attachToRoot true, inflate returns the parent, so the lookups below search the
        // whole parent.
        val view = LayoutInflater.from(context)
            .inflate(
                if (hasCarouselWidget) R.layout.view_ad_custom else R.layout.view_ad_custom_no_indicator,
                parent,
                true
            )
        banner = view.findViewById(R.id.banner)
        //banner生命周期管理
        banner?.addLifeCycleObserver(context as LifecycleOwner)

        bannerAdapter.setAdNode(data.node)
        banner?.let { viewpager ->
            viewpager.setAdapter(bannerAdapter)
            viewpager.setAutoLoop(isCarousel)
            data.duration?.apply {
                // An unparseable duration such as "5s" becomes 5000; a null duration sets no
                // interval.
                viewpager.setLoopInterval(this.toIntOrNull() ?: 5000)
            }

            data.resources?.apply {
                try {
                    // With an index (an in-list slot's location), only the resource at that
                    // location is shown; a location no resource has yields an empty list.
                    resourceIndex?.let {
                        val resourcesAtIndex = mutableListOf<AdResourceCode.ResourceData>()
                        this.forEach { resourceData ->
                            if (resourceData?.location == it) resourcesAtIndex.add(resourceData)
                        }
                        viewpager.setData(resourcesAtIndex)
                    } ?: viewpager.setData(this)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        clAdTag = view.findViewById(R.id.cl_ad_tag)
        // The tag shows only for the exact string "true"; any other value or null hides it.
        if (data.isShowAdTag?.toBooleanStrictOrNull() == true) {
            clAdTag.visible()
        } else {
            clAdTag.gone()
        }
    }

    /**
     * 过滤完成预加载的图片
     */
    fun preloadDatafilter(data: List<AdResourceCode.ResourceData>): MutableList<AdResourceCode.ResourceData> {
        // Null items and items without a url are dropped, so empty input gives an empty list.
        val urls = mutableListOf<AdResourceCode.ResourceData>()
        data.forEach { it ->
            it?.let {
                it.url?.let { url ->
                    if (AdResourceManager.checkResource(url, AdResourceManager.AD_BASE_PATH)) urls.add(it)
                }
            }
        }
        return urls

    }

    fun setOnCustomClickListener(listener: ((String) -> Unit)?) {
        onBannerItemClick = listener
        bannerAdapter.onItemClickListener = onBannerItemClick
    }

}
