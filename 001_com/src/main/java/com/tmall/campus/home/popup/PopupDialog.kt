/*
 * Shows a full-screen image popup built from a PopupInfo. create stores the info in the fragment
 * arguments and initData reads it back. initView binds the views and wires the close button; it
 * must run before startWork, which uses those lateinit views to load the image and attach the
 * click handler. The view is timed between onResume and onPause, and that duration is logged as an
 * exposure, while clicks are logged and tracked before routing to jumpUrl.
 */
package com.tmall.campus.home.popup

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import androidx.core.os.bundleOf
import com.alibaba.fastjson.JSON
import com.didi.drouter.api.DRouter
import com.tmall.campus.ad.miaozhen.MiaozhenTracker
import com.tmall.campus.ad.miaozhen.reportMiaoZhenClick
import com.tmall.campus.home.R
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.route.INavigator
import com.tmall.campus.ui.base.BaseDialogFragment
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.BeanUtils
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.utils.DeviceUtils

class PopupDialog : BaseDialogFragment() {

    /**
     * Stays null when the dialog was not built through create, and every use of it is null-safe.
     */
    private var popupInfo: PopupInfo? = null
    private lateinit var activityIv: ImageView
    private lateinit var clickView: View
    private lateinit var closeBtn: View
    /**
     * Uptime in ms of the last onResume; onPause subtracts it to get the time on screen.
     */
    private var showStartTime = 0L

    override fun getDialogLayoutId(): Int {
        return R.layout.dialog_main_popup
    }

    override fun initData() {
        popupInfo = arguments?.getParcelable<PopupInfo>(KEY_INFO)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Makes the window background transparent so only the dialog layout and its background
            // drawable are seen.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun initView() {
        activityIv = rootView.findViewById(R.id.activity_iv)
        clickView = rootView.findViewById(R.id.click_view)
        closeBtn = rootView.findViewById(R.id.close_btn)
        closeBtn.setOnClickListener {
            dismiss()
            Logger.viewClick(
                "Page_Popup", BlockEnum.HOME_POPUP_CLOSE.block,
                popupInfo?.let { UTDataUtil.getArgsData(null, it) }
            )
        }
    }

    override fun startWork() {
        val img = popupInfo?.img
        // Dismisses at once when there is no image or the URL does not begin with "http"; "https"
        // URLs pass, since they share that prefix.
        if (img.isNullOrEmpty() || !img.startsWith(PREFIX_HTTP)) {
            dismiss()
            return
        }
        val screenWidth = DeviceUtils.getScreenWidth()
        // Height is the width divided by 0.51, so a 1080 px wide screen gives 2117 px, after the
        // toInt truncation.
        val height = (screenWidth / 0.51f).toInt()
        activityIv.load(
            url = img,
            placeHolder = android.R.color.transparent,
            width = screenWidth,
            height = height
        )

        val jumpUrl = popupInfo?.jumpUrl
        // With no jumpUrl the image gets no click handler, and only the close button dismisses.
        if (!jumpUrl.isNullOrEmpty()) {
            clickView.setOnClickListener {
                Logger.viewClick(
                    "Page_Popup", BlockEnum.HOME_POPUP.block,
                    popupInfo?.let { UTDataUtil.getArgsData(null, it) }
                )
                // miaozhen report 妙针上报三件套
                reportMiaoZhenClick(
                    eventId = MiaozhenTracker.EVENT_HOME_DIALOG_CLICK, sourceData = JSON.toJSONString(popupInfo),
                    activityId = popupInfo?.miaozhenActivityId, spid = popupInfo?.miaozhenSpid,
                    isReport = popupInfo?.miaozhenStatistics
                )
                navigate(jumpUrl)
            }
        }
    }

    private fun navigate(uriStr: String) {
        try {
            val uri = Uri.parse(uriStr)
            DRouter.build(INavigator::class.java).getService()?.openPage(context, uri)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs even when parsing or opening the page throws, so the popup always closes after a
        // tap.
        dismiss()
    }

    override fun onResume() {
        super.onResume()
        // Reset on each resume, so each pause reports only the latest visible span.
        showStartTime = SystemClock.uptimeMillis()
    }

    override fun onPause() {
        super.onPause()
        val map = popupInfo?.let { BeanUtils.beanToMap(it).toMutableMap() }
        // For example, resumed at 10000 and paused at 13500 gives "3500". With no popupInfo the
        // map is null and the exposure is logged without fields.
        map?.put("duration", (SystemClock.uptimeMillis() - showStartTime).toString())
        Logger.customExposure(
            "Page_Popup", "Page_Popup_" + BlockEnum.HOME_POPUP.block, "0",
            map
        )
    }

    override fun getDialogBackground(): Drawable {
        // Turns off the window's own dimming; the darkening comes from the returned 70% black
        // colour instead.
        dialog?.window?.setDimAmount(0f)
        return ColorDrawable(Resource.getColor(com.tmall.campus.ui.R.color.translate_black_70))
    }

    companion object {

        private const val PREFIX_HTTP = "http"
        private const val KEY_INFO = "info"
        private const val WH_RATIO = 0.51f

        /**
         * Use this to build the dialog, since initData reads the info only from the KEY_INFO
         * argument.
         */
        fun create(popupInfo: PopupInfo): PopupDialog {
            return PopupDialog().apply {
                arguments = bundleOf(KEY_INFO to popupInfo)
            }
        }
    }

}
