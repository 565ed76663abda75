/*
 * Shows an ad resource list as a banner carousel inside a dialog fragment, with an optional tip
 * line and an auto-close countdown. create() packs the resource and node id into arguments.
 * initData reads them back, then initView sets up the banner, the page indicator, the tip and the
 * countdown. The close button and the countdown's end both report true to the close listener and
 * dismiss. onResume stamps the start time, onPause logs how long the dialog was shown, and
 * onDestroyView drops the listener and timer.
 */
package com.tmall.campus.ad.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.os.CountDownTimer
import android.os.SystemClock
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.LifecycleOwner
import com.tmall.campus.ad.CampusAd
import com.tmall.campus.ad.adapter.AdDialogAdapter
import com.tmall.campus.ad.bean.AdResourceCode.AdResource
import com.tmall.campus.ad.bean.AdResourceCode.ResourceData
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.R
import com.tmall.campus.ui.base.BaseDialogFragment
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.widget.banner.Banner
import com.tmall.campus.ui.widget.banner.OnBackgroundChangeCallback
import com.tmall.campus.ui.widget.banner.indicator.BaseIndicator
import com.tmall.campus.ui.widget.banner.indicator.CircleIndicator

/**
 * 运营弹窗
 */
class OperateAdDialog : BaseDialogFragment() {

    companion object {
        const val KEY_AD_RESOURCE = "resource"
        const val KEY_AD_NODEID = "nodeId"

        /**
         * 创建弹窗
         */
        fun create(data: AdResource, nodeId: String): OperateAdDialog {
            return OperateAdDialog().apply {
                // initData reads both keys back with getSerializable, so the keys and value types
                // here must match those reads.
                arguments = bundleOf(
                    KEY_AD_RESOURCE to data, KEY_AD_NODEID to nodeId
                )
            }
        }
    }

    val bannerAdapter by lazy { AdDialogAdapter() }

    /**
     * Page count from the resource list, passed to the indicator by initIndicatorAttr; stays null
     * when there are no resources.
     */
    private var realCount: Int? = null

    private var nodeId: String? = null

    private lateinit var banner: Banner<ResourceData>
    private lateinit var ivCloseAd: ImageView
    private lateinit var flIndicator: FrameLayout

    private lateinit var tvCountDown: TextView

    private lateinit var tvTip: TextView

    private var adData: AdResource? = null

    private val margin4 = Resource.getDimens(R.dimen.dp_4)

    private val margin8 = Resource.getDimens(R.dimen.dp_8)

    private var mIndicator: BaseIndicator? = null
    private var countDownTimer: CountDownTimer? = null

    private var showStartTime = 0L

    /**
     * Seconds shown on the countdown label, refreshed on each tick.
     */
    private var remainTime: Int = 0


    /**
     * 事件点击回调
     */
    var onItemClickListener: ((String) -> Unit)? = null

    override fun isFullScreen(): Boolean = false

    override fun getDialogLayoutId(): Int = com.tmall.campus.ad.R.layout.view_operate_ad_dialog


    override fun initData() {
        // The as? casts yield null on a missing or mismatched value, so every later use treats
        // adData and nodeId as optional.
        adData = arguments?.getSerializable(KEY_AD_RESOURCE) as? AdResource
        nodeId = arguments?.getSerializable(KEY_AD_NODEID) as? String
    }

    override fun initView() {
        banner = rootView.findViewById(com.tmall.campus.ad.R.id.banner)
        ivCloseAd = rootView.findViewById(com.tmall.campus.ad.R.id.iv_close_ad)
        flIndicator = rootView.findViewById(com.tmall.campus.ad.R.id.fl_indicator)
        tvTip = rootView.findViewById(com.tmall.campus.ad.R.id.tv_tip)
        tvCountDown = rootView.findViewById(com.tmall.campus.ad.R.id.tv_count_down)

        // toBooleanStrictOrNull accepts only exactly "true" or "false"; any other text, such as
        // "True" or "1", means no auto-loop.
        val isCycle = adData?.isCarousel?.toBooleanStrictOrNull() ?: false
        banner.apply {
            bannerAdapter.apply {
                setAdNode(this@OperateAdDialog.nodeId)
                // The listener is copied once here, so it reaches the adapter only if it was set
                // on the dialog before the view is built.
                onItemClickListener = this@OperateAdDialog.onItemClickListener
            }
            // The cast throws unless the host context is a LifecycleOwner.
            addLifeCycleObserver(requireContext() as LifecycleOwner)
            setAdapter(bannerAdapter)
            setAutoLoop(isCycle)
        }

        // A non-numeric duration falls back to 5000. A null duration leaves the banner's own
        // interval unchanged.
        adData?.duration?.let {
            banner.setLoopInterval(
                it.toIntOrNull() ?: 5000
            )
        }

        adData?.resources?.let {
            banner.setData(it)
            realCount = it.size
        }
        // The indicator is built only for more than one page. realCount is already set above,
        // which initIndicatorAttr needs.
        context?.let { context ->
            adData?.resources?.let { it ->
                if (it.size > 1) {
                    initIndicator(context)
                }
            }
        }
        // Tip and countdown are read from CampusAd extensions only when ext is present; otherwise
        // both views keep their layout visibility.
        if (adData?.ext != null) {
            val tip = nodeId?.let { CampusAd.getExtension(it, "popTips") }
            if (!tip.isNullOrBlank()) {
                tvTip.visible()
                tvTip.text = tip
            } else {
                tvTip.gone()
            }
            // For example, "3" gives 3. A missing or non-numeric value gives 0, which hides the
            // label.
            val mDuration = nodeId?.let { CampusAd.getExtension(it, "countDown") }?.toIntOrNull() ?: 0

            if (mDuration > 0) {
                tvCountDown.visible()
                startCountDown(mDuration)
            } else {
                tvCountDown.gone()
            }
        }

        initListener()
    }

    @SuppressLint("SetTextI18n")
    fun startCountDown(mDuration: Int) {
        // One second is added, so a countdown of 3 starts at "4s" and runs for 4000 ms. onTick
        // truncates, so 3999 ms shows "3s".
        remainTime = mDuration + 1
        tvCountDown.text = "${remainTime}s"
        countDownTimer = object : CountDownTimer(remainTime * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                remainTime = (millisUntilFinished / 1000).toInt()
                tvCountDown.text = "${remainTime}s"
            }

            override fun onFinish() {
                // Running out counts as a close, with the same callback and dismiss as the close
                // button.
                listener?.invoke(true)
                dismiss()
            }
        }.apply {
            start()
        }
    }

    fun initIndicator(context: Context) {
        // Removes the old indicator view first, so repeated calls leave only one indicator in the
        // frame.
        removeIndicator()
        mIndicator = CircleIndicator(context)
        initIndicatorAttr()
        flIndicator.addView(mIndicator?.getIndicatorView())
    }

    private fun initListener() {
        banner.setOnBackgroundChangeListener(object : OnBackgroundChangeCallback<ResourceData> {
            override fun onPageScrolled(
                realPosition: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
                mIndicator?.onPageScrolled(realPosition, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(realPosition: Int, pageResList: List<ResourceData>) {
                mIndicator?.onPageSelected(realPosition)
            }

            override fun onPageScrolledFinish() {

            }

        })

        // The timer is cancelled first so onFinish cannot later invoke the listener and dismiss a
        // second time.
        ivCloseAd.setOnClickListener {
            countDownTimer?.cancel()
            countDownTimer = null
            listener?.invoke(true)
            dismiss()
        }
    }

    private fun removeIndicator() {
        mIndicator?.getIndicatorView()?.let {
            flIndicator.removeView(mIndicator?.getIndicatorView())
        }
    }

    fun initIndicatorAttr() {
        mIndicator?.getConfig()?.apply {
            indicatorWidth = margin4
            indicatorHeight = margin4
            indicatorRadius = margin4
            indicatorSpan = margin8
            cornerRadius = margin8
            normalColor = Resource.getColor(R.color.indicator_unselect_color).toLong()
            selectedColor = Resource.getColor(R.color.indicator_selected_color).toLong()
        }

        // Gives the indicator the page count, then relayouts it so its size matches the number of
        // dots.
        realCount?.let {
            mIndicator?.onPageChange(it)
            mIndicator?.requestLayout()
        }

    }

    private var listener: ((Boolean) -> Unit)? = null
    fun setCloseListener(listener: ((Boolean) -> Unit)?) {
        this.listener = listener
    }

    /**
     * Clearing the listener and timer keeps a late tick or finish from writing to dead views or
     * calling back after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        listener = null
        countDownTimer?.cancel()
        countDownTimer = null
    }

    override fun onResume() {
        super.onResume()
        showStartTime = SystemClock.uptimeMillis()
    }

    override fun onPause() {
        super.onPause()
        // The logged duration is uptime since the last onResume. For example, resuming at 10000
        // and pausing at 13500 logs "3500". A null nodeId puts the text "null" in the block id.
        Logger.customExposure(
            "page_operate_ad",
            "${BlockEnum.OPERATE_AD_POP_OPEN.block}_$nodeId",
            "0",
            mapOf("duration" to (SystemClock.uptimeMillis() - showStartTime).toString())
        )
    }
}
