/*
 * Shows a consent screen for the protocols listed in a remote config, then asks the server for an
 * authorized version of the URL passed in the intent and opens it in a web view. initProtocolInfo
 * fills the protocol titles and links that getKeywords, initProtocolList and the confirm dialog
 * later read, so it must run before them. Agree with the checkbox ticked starts startElemeAuthFlow
 * at once; otherwise ProtocolDialog asks first, and agreeing there ticks the box and starts the
 * same flow. The flow stores auth flags, shows a loading dialog, fetches the URL on the IO
 * dispatcher, and either opens it and finishes or shows an error toast.
 */
package com.tmall.campus.user.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.DialogFragment

import com.alibaba.fastjson.JSON
import com.didi.drouter.annotation.Router
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.executeImplUseFailServMessage
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.BaseLoadingDialogFragment
import com.tmall.campus.ui.widget.dialog.ProtocolConfirmDialog
import com.tmall.campus.user.R
import com.tmall.campus.user.UserCenter
import com.tmall.campus.user.bean.ElemeProtocolInfo
import com.tmall.campus.user.biz.UserApiService
import com.tmall.campus.utils.ProtocolClickListener
import com.tmall.campus.utils.ProtocolUtils
import com.tmall.campus.utils.StatusBarUtil
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.extensions.setHighlightClick
import com.tmall.campus.utils.kv.KVPreferences

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

@Router(path = "/eleme/auth")
class ElemeAuthActivity : BaseActivity(), ProtocolClickListener {

    companion object {
        /**
         * These two keys are written to KVPreferences each time startElemeAuthFlow begins, before
         * the server request and whatever its outcome.
         */
        const val KEY_ELEME_AUTH = "elemeAuth"
        const val KEY_ELEME_USERID = "elemeUserid"
        const val ELEME_PROTOCOL_CONFIG = "eleme_protocols_config"
        const val TAG = "ElemeAuthActivity"
        const val TAG_LOADING = "LoadingDialog"
    }

    /**
     * Read from the "elemeUrl" intent extra; when it is null the flow makes no request and ends
     * with the error toast.
     */
    private var elemeUrl: String? = null
    /**
     * Set only after the authorized URL has been opened. Nothing resets it, so once true it stays
     * true for this activity.
     */
    private var result: Boolean = false
    /**
     * Assigned when the loading dialog is shown, but dismissFullScreenLoading finds the dialog by
     * tag and does not read this field.
     */
    private var fullScreenLoadingDialog: BaseLoadingDialogFragment? = null

    private lateinit var protocolInfo: ElemeProtocolInfo
    private lateinit var protocolList: List<String>
    private lateinit var protocolLinkList: List<String>

    val backBtn: ImageView by lazy { findViewById(R.id.back_btn) }
    val contentContainer: LinearLayoutCompat by lazy { findViewById(R.id.content_container) }
    private val protocolCb: CheckBox by lazy { findViewById(R.id.protocol_cb) }
    private val protocolTv: TextView by lazy { findViewById(R.id.protocol_tv) }
    val agreeBtn: TextView by lazy { findViewById(R.id.agree_btn) }
    val rejectBtn: TextView by lazy { findViewById(R.id.reject_btn) }

    override fun getLayoutId() = R.layout.activity_eleme_auth

    override fun initData() {
        super.initData()
        initProtocolInfo()
        elemeUrl = intent.getStringExtra("elemeUrl")
    }

    fun initProtocolInfo() {
        val config = ConfigUtils.readStringConfig(ELEME_PROTOCOL_CONFIG, "")
        // Any exception while parsing the config or reading its fields falls through to the
        // resource-based defaults below.
        try {
            protocolInfo = JSON.parseObject(config, ElemeProtocolInfo::class.java)
            protocolList = protocolInfo.protocols
            protocolLinkList = protocolInfo.link
        } catch (e: Exception) {
            // The fallback has one protocol title and three links, matching the indices 0 to 2
            // that getKeywords reads.
            protocolInfo = ElemeProtocolInfo(
                listOf(Resource.getString(R.string.eleme_auth_account_binding)),
                listOf(
                    Resource.getString(R.string.account_binding_agreement_url),
                    Resource.getString(R.string.eleme_user_service_agreement_url),
                    Resource.getString(R.string.eleme_privacy_policy_url)
                )
            )
            protocolList = protocolInfo.protocols
            protocolLinkList = protocolInfo.link
        }
    }

    override fun initView() {
        super.initView()
        initStatusBar()
        initTitleBar()
        initProtocolViews()
        initProtocolList()
        initActionBtn()
    }

    fun initActionBtn() {
        rejectBtn.setOnClickListener { finish() }
        agreeBtn.setOnClickListener {
            // An unticked box never starts the flow directly; the dialog's dismiss callback
            // decides.
            if (!protocolCb.isChecked) {
                showProtocolDialog()
                return@setOnClickListener
            }
            startElemeAuthFlow()
        }
    }

    fun showProtocolDialog() {
        // The same tooltip text and keyword map drive both this dialog and the inline protocol
        // text, so their links stay the same.
        val protocolInfo = ProtocolConfirmDialog.ProtocolInfo(
            Resource.getString(R.string.eleme_protocol_tooltip),
            getKeywords(),
            "#4E67A4"
        )
        ProtocolDialog().apply {
            arguments = Bundle().apply {
                putString("title", Resource.getString(R.string.eleme_auth_tip))
                putString("positive_text", Resource.getString(R.string.eleme_auth_agree))
                putString("negative_text", Resource.getString(R.string.eleme_auth_think_again))
                putParcelable("protocol", protocolInfo)
            }
        }.setOnDismissListener { isAgree ->
            if (isAgree) {
                // The box is ticked before the flow starts, so the screen shows consent even if
                // the request fails.
                protocolCb.isChecked = true
                startElemeAuthFlow()
            }
        }.show(supportFragmentManager, TAG)
    }

    fun initProtocolViews() {
        try {
            // This activity is passed as the click listener, so tapping a keyword ends in
            // onKeywordClick and opens its link.
            ProtocolUtils.generateProtocol(
                protocolTv,
                getString(R.string.eleme_protocol_tooltip),
                getKeywords(),
                getString(R.string.eleme_protocol_keyword_color),
                false,
                this
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each keyword title is matched to a link by position, and any missing position falls back to
     * a resource URL. For example, a config with only two links keeps its first two and uses the
     * resource URL for the privacy policy.
     */
    fun getKeywords() = hashMapOf<String, String>(
        Resource.getString(R.string.account_binding_agreement) to (protocolLinkList.getOrNull(0)
            ?: Resource.getString(R.string.account_binding_agreement_url)),
        Resource.getString(R.string.eleme_user_service_agreement) to (protocolLinkList.getOrNull(1)
            ?: Resource.getString(R.string.eleme_user_service_agreement_url)),
        Resource.getString(R.string.eleme_privacy_policy) to (protocolLinkList.getOrNull(2)
            ?: Resource.getString(R.string.eleme_privacy_policy_url)),
    )

    /**
     * 初始化statusBar
     */
    private fun initStatusBar() {
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, true)
    }

    /**
     * 初始化titleBar
     */
    private fun initTitleBar() {
        backBtn.setOnClickListener {
            finish()
        }
    }

    fun initProtocolList() {
        // Line numbers are shown only when there is more than one protocol; a single entry is
        // shown as plain text.
        protocolList.forEachIndexed { index, text ->
            createItem(index, text, showLineNo = protocolList.size > 1)
        }
    }

    fun createItem(index: Int, text: String, showLineNo: Boolean) {
        val item = LayoutInflater.from(this)
            .inflate(R.layout.item_eleme_auth, contentContainer, false)
        val contentTv = item.findViewById<TextView>(R.id.content_tv)
        // Index 1 with text "T" gives "02 T" when numbering is on.
        val lineNumber = "0${index + 1}"
        val finalStr = if (showLineNo) "$lineNumber $text" else text
        contentTv.text = finalStr
        contentTv.setHighlightClick(finalStr, lineNumber, "#666666", true, null)
        contentContainer.addView(item)
    }

    override fun getTrackPageName() = "page_eleme_authorize"

    override fun onKeywordClick(url: String, keyword: String) {
        openWebViewUrl(url)
    }

    /**
     * Runs on the main dispatcher so the dialog, toast and finish calls happen on the UI thread;
     * only the network call moves to IO.
     */
    fun startElemeAuthFlow(): Job = launch(Dispatchers.Main) {
        KVPreferences.put(KEY_ELEME_AUTH, true)
        KVPreferences.put(KEY_ELEME_USERID, UserCenter.getUIDSync())
        showFullScreenLoading()
        try {
            val authorizedUrl = elemeUrl?.let { url -> getElemeAuthorizedUrl(url) }
            // The early return still runs the finally block, so a null or empty URL leaves result
            // false and shows the server error toast.
            if (authorizedUrl.isNullOrEmpty()) return@launch
            openWebViewUrl(authorizedUrl)
            // result is set before finish so that the finally block skips the error toast.
            result = true
            finish()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Shown for every outcome except success: a missing URL, an empty response or a caught
            // exception.
            if (!result) ToastUtils.showToast(Resource.getString(com.tmall.campus.ui.R.string.common_server_error_toast))
            dismissFullScreenLoading()
        }
    }

    fun showFullScreenLoading() {
        val title = getString(R.string.eleme_auth_loading_tips)
        // When newInstance returns null, nothing is shown and the field becomes null.
        fullScreenLoadingDialog = BaseLoadingDialogFragment.newInstance(title)?.apply {
            show(supportFragmentManager, TAG_LOADING)
        }
    }

    fun dismissFullScreenLoading() {
        // The dialog is looked up by tag instead of through fullScreenLoadingDialog, so it is
        // dismissed only if it is actually attached to the fragment manager. A show still pending
        // is committed first, unless the screen is already destroyed.
        if (!supportFragmentManager.isDestroyed) supportFragmentManager.executePendingTransactions()
        supportFragmentManager.findFragmentByTag(TAG_LOADING)?.let {
            (it as? DialogFragment)?.dismiss()
        }
    }

    suspend fun getElemeAuthorizedUrl(sourceUrl: String): String? {
        return withContext(Dispatchers.IO) {
            // Any null in this chain (no call, no response) makes the function return null.
            APICenter.get().create(UserApiService::class.java).getElemeUrl(sourceUrl)
                ?.executeImplUseFailServMessage()?.let {
                    // On success it yields data.result, which may itself be null. On failure it
                    // shows the server's message, if any, and returns null, so the caller then
                    // adds its generic toast.
                    if (it.isSuccessful) it.data?.result
                    else {
                        it.message?.let { message -> ToastUtils.showToast(message) }
                        null
                    }
                }
        }
    }


    /**
     * A confirm dialog that drops the close button and the base protocol area, and renders the
     * protocol text inside the main content view.
     */
    class ProtocolDialog : ProtocolConfirmDialog() {
        override fun initView() {
            super.initView()
            closeBtn.gone()
        }

        override fun processProtocol() {
            // The base container is hidden because the protocol text is drawn into tvContent
            // instead.
            protocolContainer.gone()
            protocolInfo?.let {
                val protocolText = it.protocolText
                val keywords = it.keywords
                val keywordColorStr = it.keywordColorStr
                // The dialog itself is the keyword click listener here, not the activity.
                ProtocolUtils.generateProtocol(
                    tvContent,
                    protocolText,
                    keywords,
                    keywordColorStr,
                    false,
                    this
                )
            }
        }
    }
}
