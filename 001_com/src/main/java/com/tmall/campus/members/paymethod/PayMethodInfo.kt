/*
 * Parcelable pay method entry that can nest sub-entries through sublist; every field is nullable,
 * so readers must handle null for each one.
 */
package com.tmall.campus.members.paymethod

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class PayMethodInfo(
    val type: String?,
    val id: String?,
    val icon: String?,
    val selectedIcon: String?,
    val title: String?,
    val sublist: List<PayMethodInfo>?,
    val selected: Boolean?,
    val selectable: Boolean?,
    val badge: String?,
) : Parcelable
