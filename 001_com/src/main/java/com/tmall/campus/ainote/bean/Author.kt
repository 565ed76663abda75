/*
 * Describes a note author as three nullable strings, made parcelable by Parcelize.
 */
package com.tmall.campus.ainote.bean

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class Author(
    val havanaId: String?,
    val nickname: String?,
    val avatar: String?
) : Parcelable
