/*
 * Holds a nullable list of ArrayBase entries.
 */
package com.tmall.campus.messager.photosolve.bean

import androidx.annotation.Keep

@Keep
data class PlanData(
    val arrayBase: List<ArrayBase>?
)
