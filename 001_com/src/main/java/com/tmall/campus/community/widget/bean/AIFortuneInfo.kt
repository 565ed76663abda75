/*
 * Holds a success flag, message code and text and an optional nested payload; @Parcelize generates
 * the Parcelable code and @Keep stops shrinking from renaming it.
 */
package com.tmall.campus.community.widget.bean

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Parcelize
@Keep
data class AIFortuneInfo(
    val success: Boolean?,
    val msgCode: String?,
    val msgInfo: String?,
    val data: AIFortuneData?,
) : Parcelable {
    /**
     * Every field may be null, so readers must handle a missing date or activity list.
     */
    @Parcelize
    @Keep
    data class AIFortuneData(
        val lunarDate: String?,
        val auspiciousActivities: List<String>?,
        val inauspiciousActivities: List<String>?
    ) : Parcelable
}
