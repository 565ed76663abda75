package com.tmall.campus.course.semester.settings

import androidx.annotation.Keep

/**
 * 学期设置页面的事件
 * 用于处理用户交互和系统事件
 */
@Keep
sealed class SemesterSettingsEvent {

    /**
     * 初始化数据事件
     */
    object InitializeData : SemesterSettingsEvent()

    /**
     * 选择器位置改变事件
     *
     * @property yearPos 年份位置
     * @property monthPos 月份位置
     * @property dayPos 日期位置
     */
    data class PickerPositionChanged(
        val yearPos: Int,
        val monthPos: Int,
        val dayPos: Int
    ) : SemesterSettingsEvent()

    /**
     * 保存设置事件
     */
    object SaveSettings : SemesterSettingsEvent()

    /**
     * 返回事件
     */
    object NavigateBack : SemesterSettingsEvent()
}
