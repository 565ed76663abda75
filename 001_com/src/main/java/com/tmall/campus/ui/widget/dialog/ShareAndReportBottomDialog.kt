/*
 * Builds a bottom sheet of post actions. The rows it shows are chosen by boolean flags that
 * newInstance stores in the arguments Bundle. initView reads those flags to fill and reveal the
 * share, send-flower and save rows, while the report row is filled and shown on every call.
 * Callers register lambdas through the setters. Each row click runs its lambda if one is set and
 * then dismisses the dialog, and cancel only dismisses.
 */
package com.tmall.campus.ui.widget.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.ui.R
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.base.BaseBottomDialog
import com.tmall.campus.ui.util.Resource

/**
 * 底部弹窗
 */
class ShareAndReportBottomDialog : BaseBottomDialog() {

    /**
     * These stay null until the matching setter is called, and a null listener means the click
     * only dismisses the dialog.
     */
    private var onSharePostListener: (() -> Unit)? = null
    private var onReportPostListener: (() -> Unit)? = null
    private var onSendTaFlowerListener: (() -> Unit)? = null
    private var onSaveListener: (() -> Unit)? = null

    override fun initData() {}

    override fun getDialogLayoutId() = R.layout.dialog_common_bottom

    /**
     * Rows whose flag is absent or false are never touched here, so their visibility and content
     * stay as the layout defines them.
     */
    override fun initView(view: View) {
        val clFirstItem = view.findViewById<ConstraintLayout>(R.id.cl_first_item)
        val ivFirstItem = view.findViewById<ImageView>(R.id.iv_first_item)
        val tvFirstItem = view.findViewById<TextView>(R.id.tv_first_item)

        val clSecondItem = view.findViewById<ConstraintLayout>(R.id.cl_second_item)
        val ivSecondItem = view.findViewById<ImageView>(R.id.iv_second_item)
        val tvSecondItem = view.findViewById<TextView>(R.id.tv_second_item)

        val clThirdItem = view.findViewById<ConstraintLayout>(R.id.cl_third_item)
        val ivThirdItem = view.findViewById<ImageView>(R.id.iv_third_item)
        val tvThirdItem = view.findViewById<TextView>(R.id.tv_third_item)

        val clCancel = view.findViewById<ConstraintLayout>(R.id.cl_cancel)
        val clSaveItem = view.findViewById<ConstraintLayout>(R.id.cl_save_item)
        
        // 页面初始化
        arguments?.apply {
            // For example, newInstance(true) stores showShare=true and the other two flags as
            // false, so only this branch runs and the share row gets its icon, text and colour
            // before being shown.
            if (containsKey(KEY_SHOW_SHARE) && getBoolean(KEY_SHOW_SHARE)){
                // 展示分享按钮
                ivFirstItem.setImageResource(R.drawable.ic_share_black)
                tvFirstItem.text = Resource.getString(R.string.dialog_share_title)
                tvFirstItem.setTextColor(Resource.getColor(R.color.color_191919))
                clFirstItem.visible()
            }

            // The third row slot is used for sending a flower and is only filled when the flower
            // flag is true.
            if (containsKey(KEY_SHOW_SEND_FLOWER) && getBoolean(KEY_SHOW_SEND_FLOWER)){
                // 展示送小红花按钮
                ivThirdItem.setImageResource(R.drawable.ic_flower_tag)
                tvThirdItem.text = Resource.getString(R.string.send_ta_flower_bottom)
                tvThirdItem.setTextColor(Resource.getColor(R.color.ct_official_tag))
                clThirdItem.visible()
            }

            // The save row keeps the icon and text from the layout, and only its visibility is
            // changed.
            if (containsKey(KEY_SHOW_SAVE) && getBoolean(KEY_SHOW_SAVE)){
                clSaveItem.visible()
            }
        }
        
        // This runs outside the arguments block, so the report row is shown even when arguments is
        // null.
        ivSecondItem.setImageResource(R.drawable.ic_warn)
        tvSecondItem.text = Resource.getString(R.string.dialog_report_title)
        tvSecondItem.setTextColor(Resource.getColor(R.color.color_191919))
        clSecondItem.visible()

        // 点击 "取消"
        clCancel.setOnThrottleClickListener { dismiss() }

        // 点击分享
        clFirstItem.setOnThrottleClickListener {
            // The listener runs before dismiss, so it is invoked while the dialog is still
            // showing.
            onSharePostListener?.invoke()
            dismiss()
        }

        // 点击举报
        clSecondItem.setOnThrottleClickListener {
            onReportPostListener?.invoke()
            dismiss()
        }

        // 点击送小红花
        clThirdItem.setOnThrottleClickListener {
            onSendTaFlowerListener?.invoke()
            dismiss()
        }

        // 点击保存
        clSaveItem.setOnThrottleClickListener {
            onSaveListener?.invoke()
            dismiss()
        }
    }

    /**
     * 分享监听
     */
    fun setOnShareListener(onSharePostListener: (() -> Unit)?) {
        // Passing null clears a previously set listener.
        this.onSharePostListener = onSharePostListener
    }

    /**
     * 举报监听
     */
    fun setOnReportListener(onReportPostListener: (() -> Unit)?) {
        this.onReportPostListener = onReportPostListener
    }

    /**
     * 送小红花监听
     */
    fun setOnSendFlowerListener(onSendTaFlowerListener: (() -> Unit)?){
        this.onSendTaFlowerListener = onSendTaFlowerListener
    }

    /**
     * 保存监听
     */
    fun setOnSaveListener(onSaveListener: (() -> Unit)?){
        this.onSaveListener = onSaveListener
    }

    /**
     * These keys are shared by newInstance, which writes them, and initView, which reads them.
     */
    companion object {
        // 该键值是否展示分享
        const val KEY_SHOW_SHARE = "showShare"
        // 该键值是否展示送小红花
        const val KEY_SHOW_SEND_FLOWER = "sendFlower"
        // 该键值是否展示保存
        const val KEY_SHOW_SAVE = "save"

        /**
         * 创建实例，将参数存入bundle
         *
         * @param isShowSendFlower 是否展示送小红花
         */
        fun newInstance(
            isShowShare: Boolean,
            isShowSendFlower: Boolean = false,
            isShowSave: Boolean = false
        ) = ShareAndReportBottomDialog().apply {
            // All three flags are written on every call, so initView always finds the keys, and
            // the default-false parameters decide the flower and save rows unless a caller passes
            // true.
            arguments = Bundle().apply {
                putBoolean(KEY_SHOW_SHARE, isShowShare)
                putBoolean(KEY_SHOW_SEND_FLOWER, isShowSendFlower)
                putBoolean(KEY_SHOW_SAVE, isShowSave)
            }
        }
    }
}
