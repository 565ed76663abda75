/*
 * Hosts the screen where the user agrees to the WD shop authorization terms. It reads the protocol
 * list and link from config, builds the numbered protocol rows and link text, and on agreement
 * runs account sync, login and buyer binding in sequence. If the checkbox is unticked, a
 * confirmation dialog appears first, and accepting it ticks the box and runs the same flow. The
 * `agreed` flag is set only when every step succeeds, and it is reported when the activity is
 * destroyed.
 */
package com.tmall.campus.ecommerce.login

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.DialogFragment

import com.alibaba.fastjson.JSON
import com.didi.drouter.annotation.Router
import com.luck.picture.lib.utils.ToastUtils
import com.tmall.campus.ecommerce.R
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.widget.dialog.BaseLoadingDialogFragment
import com.tmall.campus.ui.widget.dialog.ProtocolConfirmDialog
import com.tmall.campus.utils.ProtocolUtils

import lib.app.core.config.ConfigCenter
import lib.app.core.network.ApiClient
import lib.app.core.router.Navigator
import lib.app.core.shop.wd.WDAccountManager
import lib.app.core.shop.wd.WDAuthApi
import lib.app.core.shop.wd.WDAuthResultNotifier
import lib.app.core.track.Tracker
import lib.app.core.ui.ViewUtils
import lib.app.core.ui.res.ResourceHelper
import lib.app.core.user.UserManager
import lib.app.core.util.AppContext
import lib.app.core.util.LinkClickListener
import lib.app.core.util.StatusBarUtils
import lib.app.core.util.ext.CoroutineLauncher
import lib.app.core.util.ext.TextStyleHelper

import h.a.da
import h.a.i_2

@Router(path = "/wd/auth")
class WDAuthActivity : BaseActivity(), LinkClickListener {
    /**
     * Becomes true only at the end of a fully successful auth flow. Back, reject and failed
     * attempts all leave it false, so onDestroy reports false for them.
     */
    private var agreed = false
    private val backBtn by lazy<ImageView> { findViewById(R.id.back_btn) }
    private val contentContainer by lazy<LinearLayoutCompat> { findViewById(R.id.content_container) }
    private val protocolCb by lazy<CheckBox> { findViewById(R.id.protocol_cb) }
    private val protocolTv by lazy<TextView> { findViewById(R.id.protocol_tv) }
    private val agreeBtn by lazy<TextView> { findViewById(R.id.agree_btn) }
    private val rejectBtn by lazy<TextView> { findViewById(R.id.reject_btn) }

    private var protocolInfo: WDProtocolInfo? = null
    /**
     * These two lateinit fields are assigned in loadProtocolConfig, which must run before
     * setupProtocolText and addProtocolItems read them.
     */
    private lateinit var protocolList: List<String>
    private lateinit var protocolLink: String
    private var loadingDialog: BaseLoadingDialogFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_wd_auth
    }

    override fun getPageName(): String {
        return "page_eco_authorize"
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reporting here rather than at each exit point means every way of leaving the screen
        // produces exactly one result.
        WDAuthResultNotifier.notifyResult(agreed)
    }

    override fun initData() {
        super.initData()
        loadProtocolConfig()
    }

    override fun initView() {
        super.initView()
        setupStatusBar()
        setupBackButton()
        setupProtocolText()
        addProtocolItems()
        setupButtons()
    }

    private fun loadProtocolConfig() {
        protocolInfo = JSON.parseObject(
            ConfigCenter.getString("wd_protocols_config", ""),
            WDProtocolInfo::class.java
        )
        // When the config cannot be parsed into an object, both values fall back to empty, so no
        // rows are added.
        protocolList = protocolInfo?.protocols.orEmpty()
        protocolLink = protocolInfo?.link.orEmpty()
    }

    private fun addProtocolItems() {
        // Numbering is shown only when there are two or more items; a single protocol is shown
        // without a prefix.
        protocolList.forEachIndexed { index, it ->
            addProtocolItem(index, it, protocolList.size > 1)
        }
    }

    private fun setupProtocolText() {
        ProtocolUtils.setProtocolLinks(
            protocolTv,
            getString(R.string.wd_protocol_tooltip),
            hashMapOf(getString(R.string.wd_protocol_keyword) to protocolLink),
            getString(R.string.wd_protocol_keyword_color),
            false,
            this
        )
    }

    private fun setupStatusBar() {
        StatusBarUtils.makeTranslucent(this)
        StatusBarUtils.setLightMode(this, true)
    }

    private fun setupBackButton() {
        backBtn.setOnClickListener { finish() }
    }

    private fun setupButtons() {
        rejectBtn.setOnClickListener {
            finish()
            Tracker.trackClick(getPageName(), BlockEnum.AUTH_REJECT_BTN.getBlock())
        }
        agreeBtn.setOnClickListener {
            // An unticked checkbox routes through the confirmation dialog instead of starting the
            // flow directly.
            if (!protocolCb.isChecked) {
                showProtocolDialog()
            } else {
                startWDAuthFlow()
            }
        }
    }

    private fun startWDAuthFlow() = CoroutineLauncher.launch(this, da.c()) {
        showLoadingDialog()

        var success = false

        try {
            // 同步微店账号
            val vdInfo =
                UserManager.getUserInfoLiveData().value?.vdInfo
            // Sync is skipped when the user info already marks the account as synced. If vdInfo is
            // null the check is false, so syncWDAuthInfo runs.
            success = (vdInfo?.isSyncAccount == true) || syncWDAuthInfo()
            // Because of the short-circuit, ensureLogin is reached only when the sync step
            // succeeded.
            if (success) success = WDAccountManager.ensureLogin()

            // Binding runs only when the user info does not already report a successful bind. A
            // null vdInfo therefore also triggers bindWDBuyerId.
            if (success && vdInfo?.bindSuccess != true) {
                success = bindWDBuyerId()
            }
            if (success) {
                agreed = true
                // finish() is called before the finally block runs, so the loading dialog is
                // dismissed and the click is tracked while the activity is finishing.
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // This covers both a false step result and a thrown exception, since neither sets
            // agreed.
            if (!agreed) {
                ToastUtils.showToast(AppContext.get(), ResourceHelper.getString(R.string.common_server_error_toast))
            }
            dismissLoading()
            // The agree click is tracked after every attempt, whether it succeeds or fails.
            Tracker.trackClick(getPageName(), BlockEnum.AUTH_AGREE_BTN.getBlock())
        }
    }

    private fun addProtocolItem(index: Int, text: String, multiple: Boolean) {
        val protocolView =
            LayoutInflater.from(this).inflate(R.layout.item_wd_auth, contentContainer, false)
        val textView = protocolView.findViewById<TextView>(R.id.content_tv)
        // The index is zero-based, so the first item gets "01" and the second "02".
        val lineNo = "0${index + 1}"
        val fullText = if (multiple) "$lineNo $text" else text
        textView.text = fullText

        // 给 lineNo 单独设置颜色
        TextStyleHelper.highlight(
            textView,
            fullText,
            lineNo,
            getString(R.string.color_wd_protocol_line_no),
            true,
            null
        )

        // Rows are appended in list order, which is why the numbering follows the config order.
        contentContainer.addView(protocolView)
    }

    private fun showProtocolDialog() {
        val protocolInfo = ProtocolConfirmDialog.ProtocolInfo(
            "为了您更好的使用示例自营商城服务，请您阅读并同意《用户授权协议》",
            hashMapOf("《用户授权协议》" to "https://terms.example/user-authorization.html"),
            getString(R.string.wd_protocol_keyword_color)
        )
        ProtocolDialog().apply {
            arguments = Bundle().apply {
                putString("title", "温馨提示")
                putString("positive_text", "同意并授权")
                putString("negative_text", "再想想")
                putParcelable("protocol", protocolInfo)
            }
        }.setOnResultListener { isPositive ->
            if (isPositive) {
                protocolCb.isChecked = true
                startWDAuthFlow()
            }
        }.show(supportFragmentManager, "WDAuthActivity")
    }

    override fun onLinkClick(url: String, keyword: String) {
        Navigator.openUrl(this, url)
    }

    private fun showLoadingDialog() {
        loadingDialog = BaseLoadingDialogFragment.newInstance(getString(R.string.wd_auth_loading_tips)).also {
            it.show(supportFragmentManager, "LoadingDialog")
        }
    }

    private fun dismissLoading() {
        (supportFragmentManager.findFragmentByTag("LoadingDialog") as? DialogFragment)?.dismiss()
    }

    /**
     * A confirmation dialog that hides its header and footer views and renders the protocol text
     * with clickable keywords, passing itself as the link listener.
     */
    class ProtocolDialog : ProtocolConfirmDialog() {
        override fun setupContent() {
            ViewUtils.setGone(this.getHeaderView())
            // When the arguments carry no protocol info, the text view is left unset.
            this.getProtocolInfo()?.let {
                ProtocolUtils.setProtocolLinks(
                    getProtocolTextView(),
                    it.protocolText,
                    it.keywords,
                    it.keywordColorStr,
                    false,
                    this
                )
            }
        }

        override fun onShow() {
            super.onShow()
            ViewUtils.setGone(this.getFooterView())
        }
    }

    private suspend fun syncWDAuthInfo(): Boolean {
        return i_2.a(da.b()) {
            try {
                // Any null along the call chain gives false, and the catch turns exceptions into
                // false too, so the caller only ever sees a Boolean.
                ApiClient.getInstance().create(WDAuthApi::class.java).syncAuthInfo("WEI_DIAN")
                    ?.execute()
                    ?.getData()
                    ?.syncResult
                    ?: false
            } catch (e: Exception) {
                false
            }
        }
    }

    private suspend fun bindWDBuyerId(): Boolean {
        return i_2.a(da.b()) {
            try {
                // Same null and exception handling as the sync call, except that the stack trace
                // is printed before returning false.
                ApiClient.getInstance().create(WDAuthApi::class.java).bindBuyerId("WEI_DIAN")
                    ?.execute()
                    ?.getData()
                    ?.bindSuccess
                    ?: false
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
    }

    companion object
}
