/*
 * Gives each course a fixed color set. It checks an in-memory cache first, then a JSON copy saved
 * in KVPreferences, and otherwise assigns the next preset in turn. A persisted counter keeps the
 * rotation going across restarts.
 */
package com.tmall.campus.course.beautify

import androidx.annotation.Keep

import com.alibaba.fastjson.JSON
import com.tmall.campus.utils.kv.KVPreferences

@Keep
data class CourseColor(val background: String, val text: String, val border: String) {
    companion object {
        val DEFAULT_GRAY = CourseColor("#F5F5F5", "#666666", "#CCCCCC")

        private val PRESET_COLORS = arrayOf(
            CourseColor("#E1E1FD", "#6A66D4", "#BFBDF4"),
            CourseColor("#FDF6D1", "#F89707", "#F9E1A9"),
            CourseColor("#FDE9EB", "#FD6D94", "#F8C1C8"),
            CourseColor("#D6FBF6", "#07B3CD", "#9CE2DA"),
            CourseColor("#E7FCE3", "#47C754", "#9EE09F"),
            CourseColor("#FCE3D2", "#F88A6A", "#FAD0B5")
        )

        private val colorMap = mutableMapOf<String, CourseColor>()

        fun getColor(id: Int): CourseColor {
            // 使用 ID 生成 key，确保相同 ID 的课程颜色固定不变
            val key = "course_colors_$id"
            // 先从 map 中获取颜色
            var color = colorMap[key]
            if (color != null) {
                return color
            }
            
            // 再从 KVPreferences 中获取
            val colorString = KVPreferences.get(key, "")
            // An empty string is treated as having no stored color. A stored one is decoded and
            // then cached for later calls.
            if (colorString.isNotEmpty()) {
                color = JSON.parseObject(colorString, CourseColor::class.java)
                colorMap[key] = color!!
                return color
            }
            
            // 如果都没有，从预设颜色中依次选择下一个
            val last = KVPreferences.get("lastRtnColor", -1) + 1
            color = PRESET_COLORS[last % PRESET_COLORS.size]
            colorMap[key] =color
            KVPreferences.put(key,JSON.toJSONString(color))
            KVPreferences.put("lastRtnColor",last)
            return color
        }

    }
}
