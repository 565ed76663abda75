/*
 * Reports through a single flag whether loading has finished.
 */
package com.tmall.campus.map.bean.event

import androidx.annotation.Keep

@Keep
data class LoadEvent(
    val finished: Boolean
)
