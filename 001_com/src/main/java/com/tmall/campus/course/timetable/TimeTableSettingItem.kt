/*
 * Defines the four row kinds the settings adapter can show; because the class is sealed, a when
 * over it must cover all four.
 */
package com.tmall.campus.course.timetable

sealed class TimeTableSettingItem {

    data class SectionCountItem(
        val title: String,
        val icon: Int,
        val count: Int,
        val period: String
    ) : TimeTableSettingItem()

    data class SettingItem(
        val title: String,
        val value: String,
        val type: SettingType
    ) : TimeTableSettingItem()

    data class ScheduleItem(
        val courseItem : CourseTimeTableItem,
        val period: String,
        val position: Int
    ) : TimeTableSettingItem()

    /**
     * A single shared instance, since spacer rows carry no data.
     */
    object SpacerItem : TimeTableSettingItem()

    enum class SettingType {
        CLASS_DURATION,    // 单课时长
        BREAK_DURATION    // 课间时长
    }

}
