/*
 * Top-level holder of a nullable list of Choice, each carrying a Message.
 */
package com.tmall.campus.messager.photosolve.bean

import androidx.annotation.Keep

@Keep
data class Output(
    val choices: List<Choice>?
)
