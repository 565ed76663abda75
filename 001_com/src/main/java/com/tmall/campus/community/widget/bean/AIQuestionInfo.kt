/*
 * Parcelable data holders with all-nullable fields: a success flag wrapping a record of id and
 * planData, plus a standalone questions holder; @Keep keeps shrinkers from removing them.
 */
package com.tmall.campus.community.widget.bean

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Parcelize
@Keep
data class AIQuestionInfo(val success: Boolean?, val data: ScheduleInfo?) : Parcelable {

    @Parcelize
    @Keep
    data class ScheduleInfo(
        val id: Int?,
        val planData: String?,
    ) : Parcelable


    @Parcelize
    @Keep
    data class AIQuestions(
        val questions: String?,
    ) : Parcelable

}
