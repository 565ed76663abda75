package com.tmall.campus.course.timetable

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView

import com.tmall.campus.course.base.wheelpicker.WheelPicker

/**
 * 对话框工具类。
 * 提供通用的对话框创建和配置方法。
 */
object DialogUtils {

    /**
     * 创建底部弹出对话框。
     * @param context 上下文
     * @param layoutResId 布局资源ID
     * @return 配置好的对话框
     */
    fun createBottomDialog(context: Context, layoutResId: Int): Dialog {
        return Dialog(context).apply {
            setContentView(layoutResId)
            setCancelable(true)
            setCanceledOnTouchOutside(true)

            window?.apply {
                // A transparent window background leaves only the layout's own drawing visible,
                // with no default dialog frame.
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setGravity(Gravity.BOTTOM)
                // The attributes are reassigned rather than only mutated so the window picks up
                // the full-width, wrap-content size.
                attributes = attributes.apply {
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    height = WindowManager.LayoutParams.WRAP_CONTENT
                }
            }
        }
    }

    /**
     * 设置对话框标题文本。
     * @param dialog 对话框实例
     * @param titleResId 标题View的ID
     * @param title 标题文本
     */
    fun setDialogTitle(dialog: Dialog, titleResId: Int, title: String) {
        dialog.findViewById<TextView>(titleResId)?.text = title
    }

    /**
     * 设置对话框按钮点击事件。
     * @param dialog 对话框实例
     * @param cancelButtonId 取消按钮ID
     * @param confirmButtonId 确定按钮ID
     * @param onConfirm 确定按钮点击回调
     */
    fun setupDialogButtons(
        dialog: Dialog,
        cancelButtonId: Int,
        confirmButtonId: Int,
        onConfirm: () -> Unit
    ) {
        dialog.findViewById<TextView>(cancelButtonId)?.setOnClickListener {
            dialog.dismiss()
        }

        dialog.findViewById<TextView>(confirmButtonId)?.setOnClickListener {
            // The callback runs before dismiss, so it can still read views inside the dialog.
            onConfirm()
            dialog.dismiss()
        }
    }

    /**
     * 设置滚轮选择器数据。
     * @param wheelPicker 滚轮选择器
     * @param data 数据列表
     * @param selectedIndex 初始选中索引
     */
    fun setupWheelPicker(
        wheelPicker: WheelPicker,
        data: List<String>,
        selectedIndex: Int = 0
    ) {
        wheelPicker.data = data
        // 延迟设置初始选中位置
        wheelPicker.post {
            // data must not be empty, because coerceIn throws when the range 0..size-1 is empty.
            // Posting delays the selection until the picker has processed the new data on the UI
            // thread.
            wheelPicker.setSelectedItemPosition(selectedIndex.coerceIn(0, data.size - 1))
        }
    }

    /**
     * 生成时间选择器数据列表。
     * @param minValue 起始值
     * @param maxValue 结束值
     * @return 格式化的时间字符串列表
     */
    fun createTimePickerData(minValue: Int, maxValue: Int): List<String> {
        // Both ends are inclusive and zero-padded to two digits; for example, 0..59 gives "00"
        // through "59". An inverted range gives an empty list.
        return (minValue..maxValue).map { "%02d".format(it) }
    }

    /**
     * 生成分钟选择器数据列表。
     * @param minValue 起始值
     * @param maxValue 结束值
     * @return 格式化的分钟字符串列表
     */
    fun createMinutePickerData(minValue: Int, maxValue: Int): List<String> {
        // Values are not padded, so 5 becomes "5分钟"; both ends are inclusive.
        return (minValue..maxValue).map { "${it}分钟" }
    }
}
