/*
 * Shows a full-width bottom dialog with three wheels for a daily reminder time: the day, the hour
 * and the minute. On confirm it passes the three selected wheel positions to an optional listener.
 * Construction runs in a fixed order: it sets the content view, then styles the window, then looks
 * up the wheels, and only then fills them in initData. initData must run after the wheels are
 * found, because it writes to them.
 */
package com.tmall.campus.course.remind

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.tmall.campus.course.R
import com.tmall.campus.course.base.wheelpicker.WheelPicker

class ChooseDailyTipDialog(context: Context) : Dialog(context, R.style.BottomSheetDialog), View.OnClickListener {
    private val yearWheel: WheelPicker
    private val collageWheel: WheelPicker
    private val yearList: MutableList<String> = arrayListOf()
    private val collageList: MutableList<String> = arrayListOf()
    private val collageWheel3List: MutableList<String> = arrayListOf()
    private val collageWheel3: WheelPicker
    private var onDialogClickListener: OnDialogClickListener? = null

        init {
            setContentView(R.layout.dialog_choose_dailytip)
            setupWindowAttributes()
            findViewById<View>(R.id.cancelTv).setOnClickListener { view -> onClick(view) }
            findViewById<View>(R.id.ensureTv).setOnClickListener { view -> onClick(view) }
            yearWheel = findViewById(R.id.yearWheel)
            collageWheel = findViewById(R.id.collageWheel)
            collageWheel3 = findViewById(R.id.collageWheel3)
            initData()
    }
    /**
     * The hour list runs 0 to 23 and the minute list 0 to 59, one step apart. So a wheel position
     * equals its hour or minute value; position 7 is "7时". Each call appends again, so a second
     * call would double every list.
     */
    fun initData(){
        yearList.add("前一天")
        yearList.add("当天")
        yearWheel.data = yearList
        yearWheel.itemSpace = 100
        for(i in 0..23){
            collageList.add("${i}时")
        }
        collageWheel.data = collageList
        collageWheel.itemSpace = 100
        for(i in 0..59){
            collageWheel3List.add("${i}分")
        }
        collageWheel3.data = collageWheel3List
        collageWheel3.itemSpace = 100
    }
    /**
     * 配置弹窗基础样式
     */
    fun setupWindowAttributes() {
        // Returns without styling if the dialog has no window.
        val window = window ?: return

        // 设置弹窗位置（底部）
        window.setGravity(Gravity.BOTTOM)

        // 设置进出动画
        window.setWindowAnimations(R.style.BottomDialogAnimation)

        // 设置窗口属性
        val layoutParams = window.attributes.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.BOTTOM
            horizontalMargin = 0f // 左右边距
            verticalMargin = 0f // 上下边距
        }
        // Assigning attributes back is what makes the window apply the changed values.
        window.attributes = layoutParams

        // 去掉 DecorView 内边距
        window.decorView.setPadding(0, 0, 0, 0)
    }
    override fun onClick(view: View) {
        if (R.id.cancelTv == view.id) {
            onDialogClickListener?.onDismiss()
        } else if (R.id.ensureTv == view.id) {
            if (onDialogClickListener != null) {
                // The day position is 0 for "前一天" and 1 for "当天". The hour and minute positions
                // are the values themselves.
                onDialogClickListener!!.onEnsure(yearWheel.getCurrentItemPosition(),collageWheel.getCurrentItemPosition(),collageWheel3.getCurrentItemPosition())
            }
        }
    }

    /**
     * Cancel only reports onDismiss and does not close the dialog, so the listener must dismiss
     * it.
     */
    interface OnDialogClickListener {
        fun onDismiss()

        fun onEnsure(day: Int,hour:Int,minu:Int)
    }

    fun setOnDialogClickListener(listener: OnDialogClickListener?) {
        onDialogClickListener = listener
    }
}
