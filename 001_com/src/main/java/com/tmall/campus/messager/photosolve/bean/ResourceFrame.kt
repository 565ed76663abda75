/*
 * Holds one resource frame, pairing its plan data with an identifier.
 */
package com.tmall.campus.messager.photosolve.bean

import androidx.annotation.Keep

@Keep
data class ResourceFrame(
    val planData: PlanData?,
    val resourceFrameId: String?
)
