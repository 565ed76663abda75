package com.tmall.campus.course.semester.settings

import androidx.annotation.Keep
import com.tmall.campus.course.semester.bean.SemesterInfo

/**
 * 学期设置页面的状态数据类
 * 包含页面所有的UI状态信息
 */
@Keep
data class SemesterSettingsState(
    val isLoading: Boolean = false,
    val currentSemester: SemesterInfo? = null,
    val yearData: List<String> = emptyList(),
    val monthData: List<String> = emptyList(),
    val dayData: List<String> = emptyList(),
    val yearPosition: Int = 0,
    val monthPosition: Int = 0,
    val dayPosition: Int = 0,
    val weekDisplayText: String = "",
    val isConfirmButtonEnabled: Boolean = true,
    val confirmButtonText: String = "确认",
    val confirmButtonBackgroundRes: Int = 0,
    val confirmButtonTextColor: Int = 0,
    val errorMessage: String = "",
    val successMessage: String = ""
)
