/*
 * Welcome dialog shown at most once per card type. Callers check shouldShow and then build the
 * dialog with newInstance, which records the type as shown in UserKVPreferences and packs the
 * arguments. initData reads those arguments back, and initView binds the background, text colour,
 * expiry text and two tap areas. Both tap areas log a click and dismiss, and the bottom area also
 * calls onVipBgBottomClickListener.
 */
package com.tmall.campus.profile.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.tmall.campus.logger.Logger
import com.tmall.campus.profile.R
import com.tmall.campus.ui.base.BaseDialogFragment
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.user.UserKVPreferences
import java.text.SimpleDateFormat
import java.util.Calendar

class GetVipDialog : BaseDialogFragment() {

    private lateinit var ivVipBg: android.widget.ImageView
    private lateinit var tvExpireTime: TextView
    private lateinit var ivClose: android.widget.ImageView
    private var cardType: String? = null
    private var expireTime: String? = null
    /**
     * Set by the host and invoked before dismiss when the bottom area is tapped; if it is null,
     * the tap only logs and dismisses.
     */
    var onVipBgBottomClickListener: (() -> Unit)? = null

    companion object {
        const val KEY_CARD_TYPE = "card_type"
        const val KEY_EXPIRE_TIME = "expire_time"

        /**
         * One key per card type, so each type is shown once independently of the others.
         */
        private fun getShownKey(cardType: String) = "vip_welcome_dialog_shown_$cardType"

        /**
         * 判断是否应该显示弹窗：
         * 1. 卡类型不为空
         * 2. 未过期
         * 3. 该卡类型从未弹出过
         */
        fun shouldShow(cardType: String?, expired: Boolean?): Boolean {
            if (cardType.isNullOrBlank()) return false
            // Only an explicit false passes, so a null expiry status is treated like expired.
            if (expired != false) return false
            // A type never stored reads as false, so it may be shown.
            return !UserKVPreferences.getBoolean(getShownKey(cardType), false)
        }

        fun newInstance(cardType: String, expireTime: String?): GetVipDialog {
            // 记录已弹出，不再重复弹
            UserKVPreferences.putBoolean(getShownKey(cardType), true)
            return GetVipDialog().apply {
                arguments = Bundle().apply {
                    putString(KEY_CARD_TYPE, cardType)
                    putString(KEY_EXPIRE_TIME, expireTime)
                }
            }
        }
    }

    override fun getDialogLayoutId(): Int {
        return R.layout.dialog_get_vip
    }

    override fun initData() {
        // Without arguments both fields stay null, and the setup methods below then return early.
        arguments?.let {
            cardType = it.getString(KEY_CARD_TYPE)
            expireTime = it.getString(KEY_EXPIRE_TIME)
        }
    }

    override fun initView() {
        ivVipBg = rootView.findViewById(R.id.iv_vip_bg)
        tvExpireTime = rootView.findViewById(R.id.tv_expire_time)
        ivClose = rootView.findViewById(R.id.iv_close)

        setupVipBackground()
        setupExpireTime()

        setupVipBgBottomClickArea()

        ivClose.setOnThrottleClickListener {
            Logger.viewClick(
                "Page_Mine",
                BlockEnum.PAID_VIP_NEW_VIP_ALERT_CLOSE.block,
            )
            dismiss()
        }
    }

    private fun setupVipBgBottomClickArea() {
        val viewVipBgBottomClick = rootView.findViewById<View>(R.id.view_vip_bg_bottom_click)
        viewVipBgBottomClick.setOnThrottleClickListener {
            Logger.viewClick(
                "Page_Mine",
                BlockEnum.PAID_VIP_NEW_VIP_ALERT_JUMP.block,
            )
            onVipBgBottomClickListener?.invoke()
            dismiss()
        }
    }

    private fun setupVipBackground() {
        // Any type other than PREMIUM or BASIC returns here, leaving the layout's default image
        // and text colour.
        val bgRes = when (cardType) {
            "PREMIUM" -> R.drawable.bg_get_svip
            "BASIC" -> R.drawable.bg_get_vip
            else -> return
        }
        ivVipBg.setImageResource(bgRes)

        // 紫色用于SVIP，棕色用于VIP
        val textColor = if (cardType == "PREMIUM") 0xFF595093.toInt() else 0xFF815A48.toInt()
        tvExpireTime.setTextColor(textColor)
    }

    private fun setupExpireTime() {
        // A null expiry time leaves the text as defined in the layout.
        val time = expireTime ?: return
        // 格式化日期显示
        val formattedDate = formatExpireDate(time)
        // Every non-PREMIUM type, including unknown ones, uses the VIP string.
        val textResId = if (cardType == "PREMIUM") {
            R.string.dialog_svip_expire_time
        } else {
            R.string.dialog_vip_expire_time
        }
        tvExpireTime.text = getString(textResId, formattedDate)
    }

    /**
     * Month and day are not zero-padded, so "2026-01-05 08:00:00" becomes "2026.1.5". A failed or
     * null parse returns the input string unchanged.
     */
    private fun formatExpireDate(dateStr: String): String {
        return try {
            // 输入格式: 2026-11-10 13:00:00
            // 输出格式: 2026.11.10
            val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = inputFormat.parse(dateStr)
            date?.let {
                // Parsing and Calendar both use the default time zone, so the calendar date
                // matches the input text.
                val calendar = Calendar.getInstance().apply { time = it }
                val year = calendar.get(Calendar.YEAR)
                val month = calendar.get(Calendar.MONTH) + 1
                val day = calendar.get(Calendar.DAY_OF_MONTH)
                "$year.$month.$day"
            } ?: dateStr
        } catch (e: Exception) {
            dateStr
        }
    }
}
