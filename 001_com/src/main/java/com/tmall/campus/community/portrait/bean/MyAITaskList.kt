/*
 * Parcelable counts of failed and successful tasks, with failures split into per-style counts in
 * the nested FailStyle; every field is nullable.
 */
package com.tmall.campus.community.portrait.bean

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class MyAITaskList(
    val failStyleCountList: List<FailStyle>?,
    val failTaskCount: Int?,
    val successTaskCount: Int?
): Parcelable{

    @Keep
    @Parcelize
    data class FailStyle(
        val styleId: Int?,
        val count: Int?
    ) : Parcelable
}
