/*
 * Shows a non-cancelable home notice with a title and content, taken from a NotificationInfo that
 * create places in the arguments bundle. initData reads the arguments and disables cancel,
 * initView binds the views and the confirm click, and startWork fills the text or dismisses when
 * there is nothing to show. startWork uses titleTv and contentTv, so it must run after initView
 * has bound them. onResume records the start time and fires onShown, onPause logs an exposure with
 * the elapsed duration, and onDismiss fires onDismissed.
 */
package com.tmall.campus.home.popup

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.SystemClock
import android.widget.TextView

import androidx.core.os.bundleOf

import com.tmall.campus.home.R
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.R as UiR
import com.tmall.campus.ui.base.BaseDialogFragment
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.BeanUtils
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.UTDataUtil

/**
 * 首页运营通知弹窗
 *
 * 不可取消，只能点击确定按钮关闭
 */
internal class HomeNotificationDialog : BaseDialogFragment() {

    private lateinit var titleTv: TextView
    private lateinit var contentTv: TextView
    private lateinit var confirmTv: TextView

    /**
     * Fires at most once: onResume clears it before invoking it, so later resumes do not repeat
     * it.
     */
    var onShown: (() -> Unit)? = null
    /**
     * Fires at most once, because onDismiss clears it before invoking it.
     */
    var onDismissed: (() -> Unit)? = null

    /**
     * 当前展示的通知信息
     */
    var notificationInfo: NotificationInfo? = null

    /**
     * 开始展示的时间
     */
    private var showStartTime: Long = 0

    /**
     * The getter also sets the window's dim to zero each time it is read, so the translucent black
     * drawable gives the shade instead of the system dim. If the dialog is null, the dim is left
     * unchanged.
     */
    override val dialogBackground: Drawable
        get() {
            dialog?.window?.setDimAmount(0f)
            return ColorDrawable(Resource.getColor(UiR.color.translate_black_70))
        }

    override val dialogLayoutId: Int = R.layout.dialog_home_notification

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).also {
            // Clears the window's own background so that only the layout and dialogBackground are
            // drawn.
            it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun initData() {
        // This is null when the fragment was not built through create. startWork then dismisses
        // it.
        notificationInfo = arguments?.getParcelable(ARG_KEY_NOTIFICATION)
        // Back presses and outside taps do not close the dialog, so only the confirm click or
        // startWork's early dismiss can end it.
        isCancelable = false
    }

    override fun initView() {
        titleTv = rootView.findViewById(R.id.tv_notification_title)
        contentTv = rootView.findViewById(R.id.tv_notification_content)
        confirmTv = rootView.findViewById(R.id.tv_notification_confirm)

        confirmTv.setOnClickListener {
            Logger.viewClick(
                PAGE_POPUP,
                BlockEnum.HOME_NOTIFICATION_CONFIRM.block,
                notificationInfo?.let { UTDataUtil.getArgsData(null, it) }
            )
            dismiss()
        }
    }

    override fun startWork() {
        val info = notificationInfo
        if (info == null) {
            dismiss()
            return
        }
        // The notice shows if either field has text. For example, title "" and content "x" shows
        // the content under an empty title.
        if (info.title.isNullOrEmpty() && info.content.isNullOrEmpty()) {
            dismiss()
            return
        }
        titleTv.text = info.title
        contentTv.text = info.content
    }

    override fun onResume() {
        super.onResume()
        // uptimeMillis is not affected by wall-clock changes, so the duration logged in onPause is
        // measured reliably.
        showStartTime = SystemClock.uptimeMillis()
        // The callback is copied and cleared before it is invoked, so it cannot run twice.
        val shown = onShown
        onShown = null
        shown?.invoke()
    }

    override fun onPause() {
        super.onPause()
        // The info is copied into a mutable map with a duration added. For example, resumed at
        // 10000 and paused at 13500 gives "3500". With no info, the exposure is logged without
        // args.
        val block = notificationInfo?.let { BeanUtils.beanToMap(it).toMutableMap() }
        block?.put("duration", (SystemClock.uptimeMillis() - showStartTime).toString())
        Logger.customExposure(PAGE_POPUP, PAGE_POPUP + "_" + BlockEnum.HOME_NOTIFICATION.block, "0", block)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val dismissed = onDismissed
        onDismissed = null
        dismissed?.invoke()
    }

    companion object {
        private const val ARG_KEY_NOTIFICATION = "info"
        private const val PAGE_POPUP = "Page_Popup"

        /**
         * The info goes in the arguments rather than a field, so it is read back in initData after
         * the fragment is recreated.
         */
        fun create(info: NotificationInfo): HomeNotificationDialog {
            return HomeNotificationDialog().apply {
                arguments = bundleOf(ARG_KEY_NOTIFICATION to info)
            }
        }
    }
}
