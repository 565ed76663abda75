/*
 * Resolves the term start date as a yyyy.M.d string for CourseDateUtils. getStartDate suspends on
 * loadSemesterInfo, while getStartDateSync reads getCurrentSemesterInfo directly. Both handle
 * null, empty and exception cases the same way, and both fall back to CourseConstants.START_DATE
 * when the info, its date or the parse is missing or fails.
 */
package com.tmall.campus.course.base.utils

import com.tmall.campus.course.CourseConstants
import com.tmall.campus.course.semester.SemesterInfoManager

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 学期日期工具类
 * 负责学期开始日期的获取、格式转换等
 */
object SemesterDateUtils {

    /**
     * 从学期信息获取开始日期
     * @return 格式化后的开始日期字符串，如果无法获取则返回默认值
     */
    suspend fun getStartDate(): String {
        return try {
            val semesterInfo = SemesterInfoManager.loadSemesterInfo()
            val startDate = semesterInfo?.startDate
            // A non-empty string of only spaces passes this check and then falls back inside
            // convertDateFormat when parsing fails.
            if (startDate != null && startDate.isNotEmpty()) {
                convertDateFormat(startDate)
            } else {
                CourseConstants.START_DATE
            }
        } catch (e: Exception) {
            CourseConstants.START_DATE
        }
    }

    /**
     * 从学期信息获取开始日期（同步方式）
     * @return 格式化后的开始日期字符串，如果无法获取则返回默认值
     */
    fun getStartDateSync(): String {
        return try {
            val semesterInfo = SemesterInfoManager.getCurrentSemesterInfo()
            val startDate = semesterInfo?.startDate
            if (startDate != null && startDate.isNotEmpty()) {
                convertDateFormat(startDate)
            } else {
                CourseConstants.START_DATE
            }
        } catch (e: Exception) {
            CourseConstants.START_DATE
        }
    }

    /**
     * 将日期字符串转换为yyyy.M.d格式
     * @param dateString 输入的日期字符串，可能是 yyyy-MM-dd 或 yyyy-MM-dd HH:mm:ss 格式
     * @return 转换后的日期字符串，yyyy.M.d格式
     */
    fun convertDateFormat(dateString: String): String {
        return try {
            // The pattern with a time is tried first. SimpleDateFormat.parse stops at the end of
            // its pattern, so yyyy-MM-dd alone would also accept a string with a time by ignoring
            // the time part.
            val inputFormats = arrayOf(
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()),
                SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            )

            val outputFormat = SimpleDateFormat("yyyy.M.d", Locale.getDefault())

            // Example: "2024-09-02 08:00:00" and "2024-09-02" both give "2024.9.2". Parsing is
            // lenient by default, so "2024-13-01" rolls over to "2025.1.1". A string neither
            // pattern parses falls through to the default.
            for (inputFormat in inputFormats) {
                try {
                    val date = inputFormat.parse(dateString)
                    if (date != null) {
                        return outputFormat.format(date)
                    }
                } catch (e: Exception) {
                    // 继续尝试下一个格式
                }
            }

            CourseConstants.START_DATE
        } catch (e: Exception) {
            CourseConstants.START_DATE
        }
    }
}
