/*
 * Hosts a checkout page, reached through the "/base/cashier" route, that builds a payment request
 * from the intent's order ids and return URL. It hands that request to a CashierPresenter, which
 * renders and drives the payment. The activity registers itself as the PayCallback, so every
 * success, failure, abort and redirect comes back here. Each outcome is answered to the web caller
 * through WVCallbackManager using this activity's intent, and errors are also logged to
 * CashierTracker. When a redirect carries an order string, the activity calls the Alipay SDK
 * directly and feeds the result into the same callbacks.
 */
package com.tmall.campus.cashier

import android.content.Context
import android.content.Intent
import android.taobao.windvane.jsbridge.WVResult
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.core.CashierConfig
import com.alibaba.android.core.CashierPresenter
import com.alibaba.android.halo.monitor.AlarmMonitor
import com.alibaba.android.halo.monitor.MonitorFactory
import com.alibaba.android.halo.monitor.bean.ModuleInfo
import com.alibaba.android.pay.PayCallback
import com.alibaba.android.pay.PayInterceptor
import com.alibaba.android.pay.PayResultInfo
import com.alibaba.fastjson.JSON
import com.alipay.sdk.app.PayTask
import com.didi.drouter.annotation.Router
import com.tmall.campus.route.WVCallbackManager
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.user.intercepter.TBTrustLoginInterceptor
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.DeepLinkUtils
import com.tmall.campus.utils.StatusBarUtil
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

@Router(path = "/base/cashier", interceptor = [TBTrustLoginInterceptor::class])
class CashierActivity : BaseActivity(), PayCallback, View.OnClickListener {

    /**
     * Assigned only in initPresenter; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cashierPresenter: CashierPresenter

    /**
     * Must be assigned before initPresenter, because the presenter's setUp reads it.
     */
    lateinit var cashierConfig: CashierConfig

    /**
     * Looked up on first use in setUpViews, after the layout is set; onClick compares the clicked
     * view against this same instance.
     */
    val refreshBtn by lazy {
        findViewById<TextView>(R.id.bt_refresh)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cashier
    }

    /**
     * Any exception from the setup chain, including the missing-order-id check, is reported as
     * INIT_ERROR to the caller and the tracker, and then the page closes.
     */
    override fun initView() {
        setImmersive()
        try {
            // The order matters: setUp needs the config, and setUpViews looks up the monitor that
            // initMonitor registers.
            val reqParams = buildReqParams()
            initCashierConfig(reqParams)
            initPresenter()
            initMonitor()
            setUpViews()
        } catch (e: Exception) {
            e.printStackTrace()
            callbackError("INIT_ERROR", e.message)
            reportError("INIT_ERROR", e.message.toString())
            finish()
        }
    }

    override fun getTrackPageName(): String {
        return "Page_Cashier"
    }

    fun setImmersive() {
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, true)
    }

    fun initPresenter() {
        cashierPresenter = CashierPresenter(this)
        cashierPresenter.setUp(cashierConfig)
    }

    /**
     * A null or empty order id list throws, which initView turns into INIT_ERROR. For example, ids
     * a and b are stored as the JSON text ["a","b"]. A missing returnUrl extra falls back to
     * RETURN_URL_DEFAULT.
     */
    fun buildReqParams(): HashMap<String, String> {
        val bizOrderIds = intent.getStringArrayListExtra(PARAM_ORDER_ID)
        if (bizOrderIds.isNullOrEmpty()) {
            throw IllegalArgumentException("invalid params!")
        }
        val reqParams = HashMap<String, String>()
        reqParams["payEntrance"] = PARAM_PAY_ENTRANCE_TMALL
        reqParams["cashierMode"] = POST_STANDARD_MULTI_PAY_SYSTEM
        reqParams["bizOrderIds"] = JSON.toJSONString(bizOrderIds)

        reqParams["returnUrl"] = intent.getStringExtra(PARAM_RETURN_URL) ?: RETURN_URL_DEFAULT
        return reqParams
    }

    /**
     * Uses CampusCashierConfig, which overrides initReqParams to add deviceExtParams. It also
     * registers this activity as the PayCallback for every payment outcome.
     */
    fun initCashierConfig(params: HashMap<String, String>) {
        cashierConfig = CampusCashierConfig()
        cashierConfig.setPayInterceptor(PayInterceptor())
        cashierConfig
            .setReqParams(params)
            .setPayCallback(this)
    }

    fun setUpViews() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(com.tmall.campus.ui.R.drawable.ic_back)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        refreshBtn.setOnClickListener(this)

        val topLayout = findViewById<LinearLayout>(R.id.top_layout)
        val bottomLayout = findViewById<LinearLayout>(R.id.bottom_layout)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)

        // The presenter must receive its layouts and error view before build(); onRefresh calls
        // build() again to reload.
        cashierPresenter.initView(topLayout, recyclerView, bottomLayout)
        cashierPresenter.setCashierErrorView(findViewById<RelativeLayout>(R.id.ly_cashier_error))
        cashierPresenter.build()

        (MonitorFactory.find("rear_cashier") as AlarmMonitor).commitPageAppear()
    }

    /**
     * MonitorFactory.setUp runs before register. The monitor only follows AppInfo.isDebug and does
     * not commit to remote. Its key "rear_cashier" is the one that setUpViews and onDestroy look
     * up.
     */
    fun initMonitor() {
        MonitorFactory.setUp(this)
        val cashierMonitor = CashierMonitor()
        cashierMonitor.setDebug(AppInfo.isDebug)
            .setCommitToRemote(false)
            .setUp(
                ModuleInfo(
                    HALO_TRADE_SDK,
                    "rear_cashier",
                    "1.0",
                    BIZ_CAMPUS,
                    APP_CODE,
                    PAGE_ID
                )
            )
        MonitorFactory.register("rear_cashier", cashierMonitor)
    }

    fun onRefresh() {
        cashierPresenter.build()
    }

    override fun onDestroy() {
        // Wrapped in try so that a failed lookup or cast cannot stop super.onDestroy from running.
        try {
            val monitor = MonitorFactory.find("rear_cashier") as AlarmMonitor
            monitor.commitPageDisAppear()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * The success page opens unless the caller passed showSuccessPage=false. Only CUP requests
     * finish the activity here. Every other success stays open and reports CHANNEL_ALIPAY,
     * including callAliPay's call with info null.
     */
    override fun onPaySuccess(url: String?, info: PayResultInfo?) {
        if (intent.getBooleanExtra("showSuccessPage", true)) {
            com.tmall.campus.route.Router.navigation(this, "/cashier/success")
        }
        val payRequest = info?.payRequest
        if (payRequest != null && payRequest.isCallCUPPay) {
            callbackSuccess(CHANNEL_UNION_PAY)
            finish()
        } else {
            callbackSuccess(CHANNEL_ALIPAY)
        }
        CashierTracker.info("paySuccess")
    }

    /**
     * A null info sends a null code and message. The page closes only when the failed request was
     * a CUP call.
     */
    override fun onPayFailure(url: String?, info: PayResultInfo?) {
        callbackError(info?.resultStatus, info?.tipInfo)
        reportError(url.toString(), JSON.toJSONString(info))
        info?.payRequest?.apply {
            if (isCallCUPPay) {
                finish()
            }
        }
    }

    /**
     * An abort is handled exactly like a failure.
     */
    override fun onPayAbort(url: String?, info: PayResultInfo?) {
        onPayFailure(url, info)
    }

    /**
     * Checks in order: an empty URL is an error. A URL starting with SCHEME_WX is opened as a deep
     * link. A B_PP_EXECUTE_SUCCESS status means the URL is passed to callAliPay as the order
     * string. Anything else is reported with its resultStatus and tipInfo.
     */
    override fun onRedirect(url: String?, info: PayResultInfo?) {
        //跳转支付宝
        if (url.isNullOrEmpty()) {
            callbackError("REDIRECT_URL_INVALID", info?.tipInfo)
            reportError(url.toString(), JSON.toJSONString(info))
            return
        }
        if (url.startsWith(SCHEME_WX)) {
            val result = DeepLinkUtils.openDeepLink(url, this)
            // An empty result from openDeepLink counts as opened and reports CHANNEL_WECHAT. Any
            // other result is reported with the app-not-installed code.
            if (result.isNullOrEmpty()) {
                callbackSuccess(CHANNEL_WECHAT)
            } else {
                callbackError("WECHAT_APP_NOT_INSTALLED", info?.tipInfo)
                reportError(url, JSON.toJSONString(info))
            }
            return
        }
        if ("B_PP_EXECUTE_SUCCESS" == info?.resultStatus) {
            callAliPay(url)
            return
        }
        callbackError(info?.resultStatus, info?.tipInfo)
        reportError(url, JSON.toJSONString(info))
    }

    /**
     * Logs the payError event with the URL, the serialized info and errorCode, in that order.
     */
    fun reportError(url: String?, info: PayResultInfo?, errorCode: String) {
        val errorMsg = JSON.toJSONString(info)
        CashierTracker.warn("payError", url.toString(), errorMsg, errorCode)
    }

    /**
     * Wraps the channel as {"data":{"channel":...}} in a WVResult and answers the caller tied to
     * this intent.
     */
    fun callbackSuccess(channel: String) {
        val result = WVResult()
        val data = JSONObject()
        data.put("channel", channel)
        result.addData("data", data)
        WVCallbackManager.callbackSuccess(intent, result)
    }

    /**
     * ret defaults to HY_FAILED, and onBackPressed passes HY_USER_CANCELLED instead. A null
     * errorMsg is replaced by errorCode for the caller. A toast appears only when CashierErrorMsg
     * returns non-empty text.
     */
    fun callbackError(errorCode: String?, errorMsg: String? , ret: String? = "HY_FAILED") {
        WVCallbackManager.callbackError(
            intent,
            ret ?: "HY_FAILED",
            errorMsg = errorMsg ?: errorCode,
            errorCode = errorCode
        )
        val msg = CashierErrorMsg.getMsg(errorCode, errorMsg)
        if (!msg.isNullOrEmpty()) {
            ToastUtils.showToast(msg)
        }
    }

    /**
     * Sends the same payError event as AliPay.reportError, with the arguments passed through in
     * order.
     */
    fun reportError(vararg args: String) {
        CashierTracker.warn("payError", *args)
    }

    /**
     * Matches by identity against refreshBtn; clicks on any other view are ignored.
     */
    override fun onClick(v: View?) {
        when (v) {
            refreshBtn -> onRefresh()
            else -> {
                // do nothing
            }
        }
    }

    /**
     * The toolbar's navigation icon also routes here, so both back paths report USER_CANCELLED
     * with HY_USER_CANCELLED.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        callbackError("USER_CANCELED", "user canceled!", "HY_USER_CANCELLED")
        reportError("USER_CANCELED")
    }

    /**
     * Runs on Dispatchers.IO because payV2 blocks until the SDK returns. On success it reuses
     * onPaySuccess with info null, which reports CHANNEL_ALIPAY. Otherwise the status goes to the
     * caller with a null message, so callbackError uses the status as the message.
     */
    fun callAliPay(orderInfo: String) = this.launch(Dispatchers.IO) {
        val payTask = PayTask(this@CashierActivity)
        val result = payTask.payV2(orderInfo, true)
        val resultStatus = result["resultStatus"]
        if (AliPayConstants.STATUS_SUCCESS == resultStatus) {
            //支付成功
            onPaySuccess(orderInfo, null)
            return@launch
        }
        //支付失败
        callbackError(resultStatus, null)
        reportError(orderInfo, JSON.toJSONString(result))
    }

    /**
     * Forwarding to the presenter requires initPresenter to have run already.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        cashierPresenter.onActivityResult(requestCode, resultCode, data)
    }

    inner class CampusCashierConfig : CashierConfig() {

        /**
         * Stores deviceExtParams as JSON text with two entries. alipaySDKInfo is itself JSON text,
         * so it is nested as a string. sptCashier holds a fixed value.
         */
        override fun initReqParams(context: Context?) {
            val deviceExtInfo = com.alibaba.fastjson.JSONObject()
            deviceExtInfo.put("alipaySDKInfo", getAlipaySDKInfo(context))
            deviceExtInfo.put("sptCashier", "3.1.5")
            reqParams["deviceExtParams"] = deviceExtInfo.toJSONString()
        }

        fun getAlipaySDKInfo(context: Context?): String {
            val alipaySdkInfo = com.alibaba.fastjson.JSONObject()
            // For example, package com.x and version 1.2 give pa = "(com.x;1.2)". A null context
            // gives "(null;1.2)".
            alipaySdkInfo.put("pa",
                "(${context?.packageName};${AppInfo.appVersionName})")
            alipaySdkInfo.put("utdid", AppInfo.getUtdid())
            return alipaySdkInfo.toJSONString()
        }
    }

    /**
     * PARAM_ORDER_ID and PARAM_RETURN_URL are the intent extra keys that buildReqParams reads. The
     * CHANNEL_ values are what callbackSuccess reports to the caller.
     */
    companion object {
        const val TAG = "CashierActivity-pay"

        const val APP_CODE = "cashier"
        const val PAGE_ID = "CashierActivity"
        const val HALO_TRADE_SDK = "halo-trade-sdk"
        const val BIZ_CAMPUS = "ali.china.tmall.xiaoyuan.gongxiang"

        const val PARAM_ORDER_ID = "bizOrderIds"
        const val PARAM_PAY_ENTRANCE_TMALL = "TMXY_APP"
        const val PARAM_CASHIER_MODE = "cashierMode"
        const val PARAM_RETURN_URL = "returnUrl"
        const val RETURN_URL_DEFAULT = "https://www.taobao.com"
        const val POST_STANDARD_MULTI_PAY_SYSTEM = "POST_STANDARD_MULTI_PAY_SYSTEM"

        const val CHANNEL_ALIPAY = "alipay"
        const val CHANNEL_UNION_PAY = "unionpay"
        const val CHANNEL_WECHAT = "wechat"

        const val SCHEME_WX = "weixin"
    }
}
