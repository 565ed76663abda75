/*
 * Parcelable wrapper around a nullable list of pay methods, exempt from shrinking by @Keep.
 */
package com.tmall.campus.members.paymethod

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class PayMethodListInfo(
    val list: List<PayMethodInfo>?
) : Parcelable
