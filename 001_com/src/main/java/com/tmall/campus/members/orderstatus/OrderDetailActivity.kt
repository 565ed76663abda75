/*
 * Shows a payment-success screen for an OrderInfo passed as an intent extra. initData must run
 * before initView, because initView reads the order that initData stores. When the order has no
 * URL, the one action button just closes the screen. When it has a URL, the button logs a click
 * and opens that URL, and a separate finish button closes the screen. The screen shows the payee
 * name and an amount, and shows an ad banner only when an ad id is configured for this node.
 */
package com.tmall.campus.members.orderstatus

import android.content.Context
import android.content.Intent
import android.widget.FrameLayout
import android.widget.TextView
import com.didi.drouter.annotation.Router
import com.tmall.campus.ad.CampusAd
import com.tmall.campus.ad.enums.AdConfigNode
import com.tmall.campus.ad.enums.AdNode
import com.tmall.campus.ad.ubixad.utils.ProgramConfigUtils
import com.tmall.campus.logger.Logger
import com.tmall.campus.members.R
import com.tmall.campus.route.openPage
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.utils.StatusBarUtil

/**
 * 支付成功页
 */
@Router(path = "/pay/success")
class OrderDetailActivity : BaseActivity() {

    /**
     * Views are found lazily on first use, so they resolve only after the layout from getLayoutId
     * is in place.
     */
    private val tvNextAction by lazy { findViewById<TextView>(R.id.tv_next_action) }
    private val discountAmountTv by lazy { findViewById<TextView>(R.id.discount_amount_tv) }
    private val storeNameTv by lazy { findViewById<TextView>(R.id.store_name_tv) }
    private val bannerFl by lazy { findViewById<FrameLayout>(R.id.banner_fl) }
    private val tvFinish by lazy { findViewById<TextView>(R.id.tv_finish) }

    /**
     * Stays null when the intent lacks the extra; every later read uses safe calls, so a missing
     * order gives empty texts and the close-only button.
     */
    private var orderInfo: OrderInfo? = null

    companion object {

        const val ORDER_INFO = "orderInfo"

        /**
         * Packs the order as a Parcelable under ORDER_INFO, the key initData reads back.
         */
        fun start(context: Context, orderInfo: OrderInfo) {
            Intent(context, OrderDetailActivity::class.java).apply {
                putExtra(ORDER_INFO, orderInfo)
                context.startActivity(this)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_order_details

    override fun initData() {
        super.initData()
        orderInfo = intent?.getParcelableExtra(ORDER_INFO)
    }

    override fun initView() {
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, true)

        // With no URL there is nothing to open, so tvNextAction closes the screen and tvFinish is
        // hidden to avoid two close buttons.
        if (orderInfo?.url.isNullOrBlank()) {
            tvFinish.gone()
            tvNextAction.text = Resource.getString(R.string.btn_complete)
            tvNextAction.setOnThrottleClickListener {
                finish()
            }
        } else {
            tvFinish.visible()
            tvNextAction.text = Resource.getString(R.string.view_orders)
            // Clicking logs the URL under the view-orders block and then navigates to it.
            tvNextAction.setOnThrottleClickListener {
                // 跳转订单详情
                orderInfo?.url?.also {
                    Logger.viewClick("Page_OrderDetails",
                        BlockEnum.MEMBERCODE_VIEW_ORDERS.block, UTDataUtil.getArgsData(null, it))
                    this@OrderDetailActivity.openPage(it)
                }
            }
        }
        tvFinish.setOnThrottleClickListener {
            finish()
        }
        // 设置 商户名称
        storeNameTv.text = orderInfo?.payeeName
        // 设置 实付金额
        val actualPayFeeStr = orderInfo?.actualPayFeeStr
        val payFeeStr = orderInfo?.payFeeStr
        // Shows actualPayFeeStr only when it is non-empty and differs from payFeeStr. For example,
        // "10.00" and "8.00" show 8.00, while a null actual shows 10.00.
        if (actualPayFeeStr.isNullOrEmpty() || actualPayFeeStr == payFeeStr) {
            discountAmountTv.text = getString(R.string.amount_display, payFeeStr)
        } else {
            discountAmountTv.text = getString(R.string.amount_display, actualPayFeeStr)
        }

        // 广告
        if (!CampusAd.getAdid(AdNode.PAYSUCCESS.node, AdConfigNode.PAY_SUCCESS_PAGE.programNode).isNullOrBlank()) {
            bannerFl.visible()
            // On callback, a true result records the close status for this program node; either
            // way the banner is hidden.
            CampusAd.showMixAd(this, bannerFl, AdNode.PAYSUCCESS.node, AdConfigNode.PAY_SUCCESS_PAGE.programNode) {
                if (it) {
                    ProgramConfigUtils.handleCloseStatus(AdConfigNode.PAY_SUCCESS_PAGE.programNode)
                }
                bannerFl.gone()
            }
        }
    }

    /**
     * Matches the page name used in the click log above.
     */
    override fun getTrackPageName(): String = "Page_OrderDetails"
}
