package com.tmall.campus.course.semester.settings

import androidx.annotation.Keep

/**
 * 学期设置页面的副作用
 * 用于处理一次性事件，如Toast、导航等
 */
@Keep
sealed class SemesterSettingsEffect {

    /**
     * 显示Toast消息
     *
     * @property message 消息内容
     */
    data class ShowToast(val message: String) : SemesterSettingsEffect()

    /**
     * 返回上一页
     */
    object NavigateBack : SemesterSettingsEffect()

    /**
     * 更新选择器数据
     *
     * @property yearData 年份数据列表
     * @property monthData 月份数据列表
     * @property dayData 日期数据列表
     */
    data class UpdatePickerData(
        val yearData: List<String>,
        val monthData: List<String>,
        val dayData: List<String>
    ) : SemesterSettingsEffect()

    /**
     * 更新选择器位置
     *
     * @property yearPos 年份位置
     * @property monthPos 月份位置
     * @property dayPos 日期位置
     */
    data class UpdatePickerPosition(
        val yearPos: Int,
        val monthPos: Int,
        val dayPos: Int
    ) : SemesterSettingsEffect()
}
