/*
 * Models a two-level list: the holder carries items, each item carries styles, and every field is
 * nullable.
 */
package com.tmall.campus.community.portrait.bean

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
data class InspirationResource(val items: List<AIPhotoItem>?) {
    @Keep
    @Parcelize
    data class AIPhotoStyle(
        val id: String?,
        val btnTitle: String?,
        val btnColor: String?,
        val backgroundGif: String?,
        val backgroundImage: String?,
        val title: String?,
        val subTitle: String?,

        val type: String?
    ) : Parcelable

    /**
     * Use counts are held as strings, so they must be parsed before arithmetic.
     */
    @Keep
    data class AIPhotoItem(
        val id: String?,
        val dayCanUseTimes: String?,
        val icon: String?,
        val title: String?,
        val subTitle: String?,
        val type: String?,
        val remainingDayCanUseTimes: String?,
        val subItems: List<AIPhotoStyle>?
    )
}
