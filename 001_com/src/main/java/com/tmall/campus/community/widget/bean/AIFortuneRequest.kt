/*
 * Bundles location, birthday, gender and an optional Bazi record into one Parcelable value, with
 * nested Parcelable types; every field is nullable, so any part may be absent.
 */
package com.tmall.campus.community.widget.bean

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class AIFortuneRequest(
    val city: String?,
    val province: String?,
    val area: String?,
    val birthday: String?,
    val gender: String?,
    val baZi:Bazi?
):Parcelable{
    @Keep
    @Parcelize
    data class Bazi(
        val baZi: List<String>?,
        val daYunList: List<Dayun>?,
        val qiYun:  Qiyun? ,
        val currentLiuNian: String?,
    ) : Parcelable

    @Keep
    @Parcelize
    data class Dayun(
        val startAge: String?,
        val startYear:String?,
        val ganZhi:String?
    ) : Parcelable

    @Keep
    @Parcelize
    data class Qiyun(val month:String?,val year:String?,val day: String?):Parcelable
}
