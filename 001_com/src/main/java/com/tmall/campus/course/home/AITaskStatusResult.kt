/*
 * Describes an AI course-import task's popup and status, with factories that build the processing
 * and failed states.
 */
package com.tmall.campus.course.home

import androidx.annotation.Keep

import com.tmall.campus.course.semester.SemesterInfoManager

@Keep
data class AITaskStatusResult(
    val isPop: Boolean,
    val popMsg: String?,
    val taskStatus: String?,
    val taskId: String?,
    val semesterId: String?
) {
    companion object {
        /**
         * Both factories pop up a message, leave taskId null and take the current semester's id,
         * which is null when no semester is set.
         */
        fun processing() = AITaskStatusResult(
            true,
            "课表智能识别中...预计需要30-60秒时间\n去别的地方逛逛，稍候再来吧~",
            AITaskStatus.PROCESSING.code,
            null,
            SemesterInfoManager.getCurrentSemesterInfo()?.id
        )

        fun failed() = AITaskStatusResult(
            true,
            "导入失败",
            AITaskStatus.FAILED.code,
            null,
            SemesterInfoManager.getCurrentSemesterInfo()?.id
        )
    }

    /**
     * Each code equals its constant's name; for example, PROCESSING has the code "PROCESSING".
     */
    enum class AITaskStatus(val code: String, val description: String) {
        INIT("INIT", "初始化"),
        PROCESSING("PROCESSING", "进行中"),
        SUCCESS("SUCCESS", "任务成功"),
        FAILED("FAILED", "任务失败");

        companion object {
            /**
             * Matches the exact, case-sensitive code, so an unknown code such as "processing"
             * returns null.
             */
            fun fromCode(code: String): AITaskStatus? {
                return values().find { it.code == code }
            }
        }
    }
}
