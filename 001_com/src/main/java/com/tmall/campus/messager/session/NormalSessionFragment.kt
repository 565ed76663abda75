/*
 * Drives the normal message-session list screen on top of BaseSessionFragment, adding a
 * notification-permission banner and routing for session taps. initView wires the adapter's
 * child-click ids and the banner views, and startWork ties paging state to the view model before
 * registering listeners and loading sessions. A whole-row tap goes through onClick, which checks
 * validity, then picks a destination by session kind. Child taps on the combined first row go
 * through onItemClick to the interaction pages. The banner's visibility depends on the
 * notification state plus a stored dismissal time, and it is rechecked in onResume after a
 * settings trip.
 */
package com.tmall.campus.messager.session

import android.net.Uri
import android.view.Gravity
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.didi.drouter.api.DRouter
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.logger.Logger
import com.tmall.campus.messager.MessagerTracker
import com.tmall.campus.messager.R
import com.tmall.campus.messager.chat.NormalChatActivity
import com.tmall.campus.messager.service.CustomerServiceChatActivity
import com.tmall.campus.messager.service.CustomerServiceSessionActivity
import com.tmall.campus.messager.service.api.CombineSessionInfo
import com.tmall.campus.messager.session.bean.SessionInfo
import com.tmall.campus.messager.session.bean.isComment
import com.tmall.campus.messager.session.bean.isDeepSeek
import com.tmall.campus.messager.session.bean.isFollow
import com.tmall.campus.messager.session.bean.isHeader
import com.tmall.campus.messager.session.bean.isPraise
import com.tmall.campus.messager.session.bean.isService
import com.tmall.campus.messager.session.bean.isValid
import com.tmall.campus.messager.system.SystemMessageActivity
import com.tmall.campus.route.INavigator
import com.tmall.campus.route.JumpPathUtils
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.loadState.LoadState
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.utils.DeviceUtils
import com.tmall.campus.utils.TimeUtils
import com.tmall.campus.utils.kv.KVPreferences
import com.tmall.campus.utils.notification.NotificationUtils
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible

class NormalSessionFragment : BaseSessionFragment(),
    BaseQuickAdapter.OnItemChildClickListener<SessionInfo> {

    /**
     * Set only by the "open" tap so that the next onResume rechecks the banner once, after the
     * user comes back from system settings.
     */
    var needCheckHeaderShow = false

    /**
     * Assigned in initView; checkHeaderShow and the close button both use it, so calling either
     * before initView throws UninitializedPropertyAccessException.
     */
    lateinit var header: View

    override val sessionViewModel by lazy {
        // Scoped to this fragment, so the instance survives configuration changes and is created
        // on first access.
        ViewModelProvider(this)[NormalSessionViewModel::class.java]
    }

    lateinit var tvOpen: View

    lateinit var ivClose: View

    override fun initView(contentView: View) {
        super.initView(contentView)
        // These ids are routed to onItemClick below, which acts only on the combined row at
        // position 0.
        adapter.addOnItemChildClickListener(R.id.tv_praise, this)
        adapter.addOnItemChildClickListener(R.id.tv_comment, this)
        adapter.addOnItemChildClickListener(R.id.tv_follow, this)

        header = contentView.findViewById(R.id.rl_notice_tip)
        checkHeaderShow()

        tvOpen = contentView.findViewById(R.id.tv_open)
        tvOpen.setOnThrottleClickListener {
            needCheckHeaderShow = true
            try {
                // If the notification settings screen cannot be opened and an exception is thrown,
                // the general settings page is the fallback.
                JumpPathUtils.openNotifySettings(contentView.context)
            } catch (e: Exception) {
                JumpPathUtils.openSettings(contentView.context)
            }
        }

        ivClose = contentView.findViewById(R.id.iv_close)
        ivClose.setOnThrottleClickListener {
            // The dismissal time is stored so checkHeaderShow can keep the banner hidden until the
            // configured interval has passed.
            KVPreferences.put(KEY_CLOSE_IM_OPEN_NOTICE_TIME, System.currentTimeMillis())
            header.gone()
        }
    }

    /**
     * The banner is shown only when notifications are disabled and TimeUtils.isThanInterval
     * accepts the gap between now and the stored close time. Both the interval config and the
     * stored time default to 0L when absent.
     */
    fun checkHeaderShow() {
        val tipInterval = ConfigUtils.readLongConfig(IM_PUSH_TIP_INTERVAL, 0L)
        val isEnable = NotificationUtils.isNotificationEnable()
        if (!isEnable && TimeUtils.isThanInterval(
                System.currentTimeMillis(),
                KVPreferences[KEY_CLOSE_IM_OPEN_NOTICE_TIME, 0L],
                tipInterval
            )
        ) {
            header.visible()
        } else {
            header.gone()
        }
    }

    override fun onResume() {
        super.onResume()

        if (needCheckHeaderShow) {
            // The flag is cleared first so that later resumes skip the check until the open button
            // is tapped again.
            needCheckHeaderShow = false
            checkHeaderShow()
        }
    }

    override fun startWork() {
        sessionViewModel.run {
            hasMoreLiveData.observe(this@NormalSessionFragment) {
                // With no more pages, the trailing loader is hidden (None). Otherwise the value
                // true becomes NotLoading(false), so the end of paging is not reached.
                adapterHelper.trailingLoadState = if (!it) {
                    LoadState.None
                } else {
                    LoadState.NotLoading(!it)
                }
            }
            // The observer is attached before loading so the first hasMore result is not missed.
            registerSessionListeners()
            loadSessionsAndCombine()
        }
    }

    override fun onClick(adapter: BaseQuickAdapter<SessionInfo, *>, view: View, position: Int) {
        adapter.getItem(position)?.run {
            // 合并Item点击不触发整体Item点击事件
            if (position == 0 && this is CombineSessionInfo) return@run

            // Sessions whose origin fails isValid cannot be opened here, so the user is prompted
            // to upgrade instead.
            if (!origin.isValid()) {
                showUpgrade()
                return@run
            }
            when {
                isSystemSession(this) -> {
                    SystemMessageActivity.start(context ?: return@run, origin)
                }

                // Combined header entries are deliberately swallowed here.
                this is CombineSessionInfo && origin.isHeader() -> {

                }

                this is CombineSessionInfo && origin.isService() -> {
                    // 客服会话通过合并Item处理
                    Logger.viewClick("Page_zdzmessage_home", BlockEnum.CUSTOMER_SERVICE_INFO.block)
                    // A null context aborts the whole click through return@run, here and in the
                    // other start calls.
                    CustomerServiceSessionActivity.start(context ?: return@run)
                }

                isServiceSession(this) -> {
                    val lastMsgDraft = draft
                    val otherUserInfo = otherUserInfo
                    val selfUserInfo = selfUserInfo
                    CustomerServiceChatActivity.start(
                        context ?: return@run,
                        origin,
                        otherUserInfo,
                        selfUserInfo,
                        lastMsgDraft
                    )
                }

                origin.isDeepSeek() -> {
                    try {
                        // The page address comes from remote config; a parse or navigation failure
                        // is reported through MessagerTracker rather than crashing.
                        val url: String = ConfigUtils.readStringConfig("ai_chat_url", "")
                        DRouter.build(INavigator::class.java).service
                            ?.openPage(context, Uri.parse(url))
                    } catch (e: Exception) {
                        MessagerTracker.trackMessage(false, e.toString())
                    }
                }

                else -> {
                    val lastMsgDraft = draft
                    val otherUserInfo = otherUserInfo
                    val selfUserInfo = selfUserInfo
                    NormalChatActivity.start(
                        context ?: return@run,
                        origin,
                        otherUserInfo,
                        selfUserInfo,
                        lastMsgDraft
                    )
                }
            }
        }
    }

    /**
     * When the dialog's dismiss callback receives true, the app market opens; any other dismissal
     * only closes the dialog.
     */
    fun showUpgrade() {
        NormalConfirmDialog.newInstance(
            Resource.getString(com.tmall.campus.ui.R.string.user_confirm_title),
            Resource.getString(R.string.low_version_to_see_message),
            Resource.getString(com.tmall.campus.ui.R.string.please_go_upgrade),
            Resource.getString(com.tmall.campus.ui.R.string.btn_negative_text)
        ).apply {
            setContentGravity(Gravity.CENTER)
            setOnDismissListener {
                if (it) {
                    DeviceUtils.goToAppMarket()
                }
            }
            show(parentFragmentManager, null)
        }
    }

    /**
     * A null item still starts the route, with a null session extra; nothing happens if the
     * fragment has no context.
     */
    fun gotoInteractiveSession(item: SessionInfo?, type: String) {
        context?.let {
            DRouter.build("/community/message")
                .putExtra("session", item?.origin)
                .putExtra("bizType", type)
                .start(it)
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<SessionInfo, *>, view: View, position: Int) {
        val item = adapter.getItem(position) ?: return
        // Only the combined row at position 0 carries these child buttons, so any other row is
        // ignored.
        if (item is CombineSessionInfo && position == 0) {
            when (view.id) {
                R.id.tv_praise -> {
                    // The first sub-session of the matching kind is passed on; if none matches,
                    // null is sent with the biz type.
                    gotoInteractiveSession(item.sessionInfoList.firstOrNull {
                        it.origin.isPraise()
                    }, "xypraise")
                }

                R.id.tv_comment -> {
                    gotoInteractiveSession(item.sessionInfoList.firstOrNull {
                        it.origin.isComment()
                    }, "xycomment")
                }

                R.id.tv_follow -> {
                    gotoInteractiveSession(item.sessionInfoList.firstOrNull {
                        it.origin.isFollow()
                    }, "xyfollow")
                }

                else -> {}
            }
        }
    }

    companion object {
        // close im open notice time
        const val KEY_CLOSE_IM_OPEN_NOTICE_TIME = "close_im_open_notice_time"

        /**
         * The config key holds the interval the banner waits after a dismissal, read as a long
         * with a default of 0.
         */
        const val IM_PUSH_TIP_INTERVAL = "im_push_tip_interval"
    }
}
