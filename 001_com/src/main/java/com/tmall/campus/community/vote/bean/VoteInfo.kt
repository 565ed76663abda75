/*
 * Parcelable record of a vote's title, its duration label and its option texts.
 */
package com.tmall.campus.community.vote.bean

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class VoteInfo (
    var voteTitle: String,
    var voteTimeLimit: String,
    var voteOptions: List<String>
) : Parcelable
